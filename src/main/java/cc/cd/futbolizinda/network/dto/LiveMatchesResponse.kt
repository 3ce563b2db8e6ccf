/*
 * Decoded reply holding an ok flag and a list of matches.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * Missing keys default to true and an empty list.
 */
@Serializable
data class LiveMatchesResponse(
    val ok: Boolean = true,
    val items: List<Match> = emptyList()
)
