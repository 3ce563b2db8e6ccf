package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * Short venue reference on a match; the id opens the venue screen.
 */
@Serializable
data class VenueLite(
    val id: String? = null,
    val name: String? = null,
)
