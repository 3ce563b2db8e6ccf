/*
 * One emoji entry with a count and mine flag; absent JSON fields decode as their defaults.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChatReaction(
    val emoji: String = "",
    val count: Int = 0,
    val mine: Boolean = false,
)
