/*
 * Serializable match list response; missing fields decode as ok true, null date, empty items.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MatchesResponse(
    val ok: Boolean = true,
    val date: String? = null,
    val items: List<Match> = emptyList()
)
