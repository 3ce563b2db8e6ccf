/*
 * Serializable result holding a success flag, an id and reactions; missing JSON fields take their
 * defaults.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChatReactResponse(
    val ok: Boolean = true,
    val id: Int = 0,
    val reactions: List<ChatReaction> = emptyList(),
)
