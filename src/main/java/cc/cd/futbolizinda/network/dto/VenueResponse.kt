package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to these defaults, so a missing ok reads as true and a missing venue is null.
 */
@Serializable
data class VenueResponse(
    val ok: Boolean = true,
    val venue: VenueDto? = null,
)
