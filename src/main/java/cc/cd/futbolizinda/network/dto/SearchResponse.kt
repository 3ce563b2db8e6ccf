/*
 * Holds one search result grouped by kind, with every field defaulted, so a payload lacking any
 * key still decodes to empty values.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * Videos share the news hit type, and managers share the player type.
 */
@Serializable
data class SearchResponse(
    val ok: Boolean = true,
    val query: String = "",
    val news: List<NewsSearchHit> = emptyList(),
    val videos: List<NewsSearchHit> = emptyList(),
    val teams: List<TeamRef> = emptyList(),
    val players: List<PlayerRefLite> = emptyList(),
    val managers: List<PlayerRefLite> = emptyList(),
    val leagues: List<LeagueRef> = emptyList()
)
