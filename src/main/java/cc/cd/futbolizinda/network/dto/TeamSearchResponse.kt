/*
 * Wraps search hits; an absent ok reads true, absent items an empty list.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class TeamSearchResponse(
    val ok: Boolean = true,
    val items: List<TeamSearchItem> = emptyList()
)
