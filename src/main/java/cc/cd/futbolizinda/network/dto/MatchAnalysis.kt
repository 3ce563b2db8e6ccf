/*
 * Carries a match's expected-goals, big-chance, shot, momentum and per-minute xG data, decoded by
 * kotlinx.serialization from JSON keys.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an object missing any key still decodes: absent numbers become
 * null, absent lists empty, and xg_estimated false.
 */
@Serializable
data class MatchAnalysis(
    @SerialName("xg_home") val xgHome: Double? = null,
    @SerialName("xg_away") val xgAway: Double? = null,
    @SerialName("xgot_home") val xgotHome: Double? = null,
    @SerialName("xgot_away") val xgotAway: Double? = null,
    @SerialName("big_chances_home") val bigChancesHome: Int? = null,
    @SerialName("big_chances_away") val bigChancesAway: Int? = null,
    /** True when the xG values are estimated */
    @SerialName("xg_estimated") val xgEstimated: Boolean = false,
    val shots: List<ShotDto> = emptyList(),
    val momentum: List<MomentumPoint> = emptyList(),
    /** xG values per minute */
    @SerialName("xg_per_minute") val xgPerMinute: List<XgMinute> = emptyList()
)
