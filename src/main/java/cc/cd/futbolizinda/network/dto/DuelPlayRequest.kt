/*
 * Serializable duel request; id and action are required, while question_id and answer default to
 * null.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DuelPlayRequest(
    val id: Int,
    val action: String,
    @SerialName("question_id") val questionId: Int? = null,
    val answer: String? = null
)
