/*
 * Decoded reaction result: like and dislike totals, the caller's vote and login state.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent JSON keys still decode.
 */
@Serializable
data class ReactionResponse(
    val ok: Boolean = true,
    val likes: Int = 0,
    val dislikes: Int = 0,
    @SerialName("my_vote") val myVote: Int = 0,
    @SerialName("logged_in") val loggedIn: Boolean = false,
)
