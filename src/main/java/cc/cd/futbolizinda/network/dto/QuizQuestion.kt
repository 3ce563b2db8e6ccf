/*
 * Holds one quiz question decoded with kotlinx.serialization; every field has a default, so
 * missing JSON keys still decode.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key remaining_ms is read into remainingMs.
 */
@Serializable
data class QuizQuestion(
    val id: Int = 0,
    val num: Int = 0,
    val question: String = "",
    val options: Map<String, String> = emptyMap(),
    @SerialName("remaining_ms") val remainingMs: Long = 0,
)
