/*
 * Bundles an action string, an integer id and an emoji for a chat reaction request, with no field
 * optional.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChatReactRequest(
    val action: String,
    val id: Int,
    val emoji: String,
)
