/*
 * Serializable quiz top list; any field missing from the input decodes to its default, so an empty
 * object is valid.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class QuizTop(
    val period: String = "day",
    val title: String = "",
    val items: List<QuizTopRow> = emptyList(),
    val me: QuizTopRow? = null,
    val players: Int = 0,
)
