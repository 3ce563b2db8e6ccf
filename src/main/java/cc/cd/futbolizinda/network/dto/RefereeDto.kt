/*
 * Holds one referee's identity and disciplinary statistics as decoded with kotlinx.serialization;
 * every property is nullable and defaults to null, so a key absent from the payload decodes to
 * null.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps the payload's snake_case keys onto the camelCase properties; id, name, country
 * and matches use their own names.
 */
@Serializable
data class RefereeDto(
    val id: String? = null,
    val name: String? = null,
    val country: String? = null,
    val matches: Int? = null,
    @SerialName("total_yellow_cards")
    val totalYellowCards: Int? = null,
    @SerialName("total_red_cards")
    val totalRedCards: Int? = null,
    @SerialName("avg_yellow_per_match")
    val avgYellowPerMatch: Double? = null,
    @SerialName("avg_red_per_match")
    val avgRedPerMatch: Double? = null,
    @SerialName("avg_goals_per_match")
    val avgGoalsPerMatch: Double? = null,
    @SerialName("avg_fouls_per_match")
    val avgFoulsPerMatch: Double? = null,
    @SerialName("career_games")
    val careerGames: Int? = null
)
