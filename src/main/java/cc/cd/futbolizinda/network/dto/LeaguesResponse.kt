/*
 * Decodes the leagues payload into a top list plus per-country groups read from the by_country
 * key.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LeaguesResponse(
    val ok: Boolean = true,
    val top: List<LeagueRef> = emptyList(),
    @SerialName("by_country") val byCountry: List<LeaguesByCountry> = emptyList(),
    val total: Int? = null,
)
