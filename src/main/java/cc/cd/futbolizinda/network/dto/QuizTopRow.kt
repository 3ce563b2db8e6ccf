/*
 * Carries one ranked quiz leaderboard entry together with the user it belongs to.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing JSON keys decode to zero or a default CommentUser; the
 * JSON key time_sec maps to timeSec.
 */
@Serializable
data class QuizTopRow(
    val rank: Int = 0,
    val points: Int = 0,
    val answered: Int = 0,
    @SerialName("time_sec") val timeSec: Double = 0.0,
    val user: CommentUser = CommentUser()
)
