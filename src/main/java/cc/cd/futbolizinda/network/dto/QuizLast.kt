package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Result of the last answered quiz question.

@Serializable
data class QuizLast(
    @SerialName("question_id") val questionId: Int = 0,
    val answer: String? = null,
    val correct: String? = null,
    @SerialName("is_correct") val isCorrect: Boolean = false,
    val timeout: Boolean = false,
    val explanation: String? = null,
)
