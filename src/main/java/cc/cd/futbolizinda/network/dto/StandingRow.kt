/*
 * Holds one row of a standings table as a kotlinx.serialization data holder. Every field defaults
 * to null, so a JSON object that lacks any of these keys still decodes.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * Only position and team use default decoding. The eight stat columns go through
 * FlexibleStringSerializer and are kept as nullable strings, so callers must convert them before
 * any arithmetic or numeric sorting.
 */
@Serializable
data class StandingRow(
    val position: Int? = null,
    val team: TeamRef? = null,
    @Serializable(with = FlexibleStringSerializer::class) val playedGames: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val won: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val draw: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val lost: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val goalsFor: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val goalsAgainst: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val goalDifference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val points: String? = null
)
