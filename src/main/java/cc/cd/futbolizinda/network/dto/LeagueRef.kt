/*
 * Serializable league reference: decoding needs only id, while name and emblem default to null.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class LeagueRef(
    val id: String,
    val name: String? = null,
    val emblem: String? = null,
)
