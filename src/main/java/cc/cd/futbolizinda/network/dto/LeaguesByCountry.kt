/*
 * Groups league references under one country; a missing leagues list decodes as empty.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class LeaguesByCountry(
    val country: String,
    val leagues: List<LeagueRef> = emptyList(),
)
