/*
 * Holds one venue decoded from JSON by kotlinx.serialization; every field is nullable and defaults
 * to null, so a key missing from the payload decodes as null instead of failing.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps snake_case keys such as pitch_length_m onto the camelCase properties, and
 * home_team decodes as a nested TeamRef.
 */
@Serializable
data class VenueDto(
    val id: String? = null,
    val name: String? = null,
    val city: String? = null,
    val country: String? = null,
    val capacity: Int? = null,
    @SerialName("built_year") val builtYear: Int? = null,
    @SerialName("pitch_length_m") val pitchLengthM: Int? = null,
    @SerialName("pitch_width_m") val pitchWidthM: Int? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    @SerialName("home_team") val homeTeam: TeamRef? = null,
)
