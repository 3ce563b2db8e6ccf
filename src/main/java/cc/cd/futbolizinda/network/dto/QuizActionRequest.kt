/*
 * Serializable body with a required action and optional question_id and answer fields, both null
 * by default.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QuizActionRequest(
    val action: String,
    @SerialName("question_id") val questionId: Int? = null,
    val answer: String? = null,
)
