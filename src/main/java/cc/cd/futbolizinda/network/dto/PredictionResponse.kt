/*
 * Holds a decoded prediction reply: vote counts, percentages, the caller's pick and match state,
 * with snake_case JSON keys mapped to camelCase properties.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to zero, false or null, except ok, which defaults to true.
 */
@Serializable
data class PredictionResponse(
    val ok: Boolean = true,
    val home: Int = 0,
    val draw: Int = 0,
    val away: Int = 0,
    val total: Int = 0,
    @SerialName("home_pct") val homePct: Int = 0,
    @SerialName("draw_pct") val drawPct: Int = 0,
    @SerialName("away_pct") val awayPct: Int = 0,
    @SerialName("my_pick") val myPick: String? = null,
    val open: Boolean = false,
    val result: String? = null,
    @SerialName("logged_in") val loggedIn: Boolean = false,
)
