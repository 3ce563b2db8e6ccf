package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Envelope de respostas do quiz. */
@Serializable
data class QuizResponse(
    val ok: Boolean = true,
    val quiz: QuizState? = null,
    @SerialName("logged_in") val loggedIn: Boolean = false,
    val result: QuizLast? = null,
    val message: String? = null,
)
