/*
 * Carries league details for a standings reply; each field defaults to null, so absent keys still
 * decode.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class StandingsLeagueInfo(
    val id: String? = null,
    val name: String? = null,
    val emblem: String? = null,
    val season: String? = null,
)
