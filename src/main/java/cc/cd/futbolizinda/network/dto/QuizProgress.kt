package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Whether the current quiz answer was correct or timed out.

@Serializable
data class QuizProgress(
    @SerialName("is_correct") val isCorrect: Boolean = false,
    val timeout: Boolean = false,
)
