/*
 * Decoded user activity counts; each absent JSON key becomes zero, and SerialName maps snake_case
 * keys onto camelCase properties.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PublicUserStats(
    val comments: Int = 0,
    val likes: Int = 0,
    val messages: Int = 0,
    val predictions: Int = 0,
    @SerialName("quiz_points") val quizPoints: Int = 0,
    val duels: Int = 0,
    @SerialName("duel_wins") val duelWins: Int = 0,
    @SerialName("duel_losses") val duelLosses: Int = 0,
)
