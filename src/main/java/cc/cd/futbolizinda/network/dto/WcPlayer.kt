/*
 * Holds one player's record decoded by kotlinx.serialization, with @SerialName mapping snake_case
 * JSON keys such as player_id onto properties.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property is nullable and defaults to null, so an absent key or an explicit JSON null
 * decodes without error.
 */
@Serializable
data class WcPlayer(
    @SerialName("player_id")    val playerId: String? = null,
    val name: String? = null,
    val photo: String? = null,
    @SerialName("jersey_number") val jerseyNumber: Int? = null,
    val position: String? = null,
    @SerialName("position_label") val positionLabel: String? = null,
    val club: String? = null,
    @SerialName("club_country") val clubCountry: String? = null,
    val age: Int? = null,
    val caps: Int? = null,
    val goals: Int? = null,
)
