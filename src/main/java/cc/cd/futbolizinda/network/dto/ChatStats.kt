/*
 * Serializable pair of chat counts, members and active, each zero when the field is absent.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChatStats(
    val members: Int = 0,
    val active: Int = 0,
)
