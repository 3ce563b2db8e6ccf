/*
 * Vote reply whose fields all have defaults, so absent JSON keys decode as ok true or zero.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommentVoteResponse(
    val ok: Boolean = true,
    val likes: Int = 0,
    val dislikes: Int = 0,
    @SerialName("my_vote") val myVote: Int = 0,
)
