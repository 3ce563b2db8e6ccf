/*
 * Holds one player's season statistics decoded from JSON, with goals, assists, appearances,
 * minutes and rating read through FlexibleStringSerializer into nullable strings, while the season
 * label is a plain string.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a missing key decodes as null; JSON keys avg_rating and
 * season_label map to avgRating and seasonLabel.
 */
@Serializable
data class PlayerSeasonStats(
    @Serializable(with = FlexibleStringSerializer::class)
    val goals: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val assists: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val appearances: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val minutes: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    @SerialName("avg_rating")
    val avgRating: String? = null,
    @SerialName("season_label")
    val seasonLabel: String? = null
)
