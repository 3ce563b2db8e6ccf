/*
 * Holds one match decoded with kotlinx.serialization. Every field but id is optional and defaults
 * to null, so missing keys still decode. Minute and matchday are also exposed as nullable
 * integers.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class Match(
    val id: String,
    val homeTeam: TeamRef? = null,
    val awayTeam: TeamRef? = null,
    val score: MatchScore? = null,
    val utcDate: String? = null,
    val status: String? = null,
    @Serializable(FlexibleStringSerializer::class)
    val minute: String? = null,
    @Serializable(FlexibleStringSerializer::class)
    val matchday: String? = null,
    val competition: CompetitionRef? = null,
    val venue: String? = null,
) {
    /**
     * Recomputed from the string on each read. With no backing field, it is neither stored nor
     * serialized.
     */
    val minuteInt: Int? get() = minute.toFlexInt()
    val matchdayInt: Int? get() = matchday.toFlexInt()
}
