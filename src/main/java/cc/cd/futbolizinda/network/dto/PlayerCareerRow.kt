package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One season block on the player profile. "Current season" is flagged
 * by the backend itself via [isCurrentSeason].
 */
@Serializable
data class PlayerCareerRow(
    @SerialName("season_id") val seasonId: String? = null,
    @SerialName("league_id") val leagueId: String? = null,
    @SerialName("league_name") val leagueName: String? = null,
    val year: String? = null,
    @SerialName("season_name") val seasonName: String? = null,
    /** Backend-flagged current season; defaults to false when the field is absent. */
    @SerialName("is_current_season") val isCurrentSeason: Boolean = false,
    @SerialName("team_id") val teamId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val matches: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val minutes: String? = null,
    // Stats are read leniently as strings; null when the field is missing.
    @Serializable(with = FlexibleStringSerializer::class) val goals: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val assists: String? = null,
    @SerialName("avg_rating") @Serializable(with = FlexibleStringSerializer::class) val avgRating: String? = null,
)
