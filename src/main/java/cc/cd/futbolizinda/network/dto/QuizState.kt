/*
 * Models a quiz state for kotlinx.serialization, bundling the current question, progress entries,
 * last result, score counters and an optional duel summary.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QuizState(
    val day: String = "",
    val status: String = "guest",
    @SerialName("per_day") val perDay: Int = 10,
    val seconds: Int = 20,
    val index: Int = 0,
    val progress: List<QuizProgress> = emptyList(),
    val question: QuizQuestion? = null,
    val last: QuizLast? = null,
    val score: Int = 0,
    val answered: Int = 0,
    val streak: Int = 0,
    val points: Int = 0,
    val players: Int = 0,
    @SerialName("questions_total") val questionsTotal: Int = 0,
    @SerialName("next_in_sec") val nextInSec: Long = 0,
    val duel: DuelSummary? = null,
)
