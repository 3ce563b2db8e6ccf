/*
 * Wraps a QuizTop with an ok flag; when either is missing, ok defaults to true and top to an empty
 * QuizTop.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class QuizTopResponse(
    val ok: Boolean = true,
    val top: QuizTop = QuizTop(),
)
