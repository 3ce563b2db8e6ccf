/*
 * Serializable record pairing m, which defaults to 0.0, with two nullable values read from the
 * JSON keys cum_home and cum_away, which stay null when absent.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class XgMinute(
    val m: Double = 0.0,
    @SerialName("cum_home") val cumHome: Double? = null,
    @SerialName("cum_away") val cumAway: Double? = null,
)
