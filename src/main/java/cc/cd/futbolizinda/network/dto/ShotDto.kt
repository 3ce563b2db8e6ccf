/*
 * Holds one shot decoded from JSON with kotlinx.serialization, mapping snake_case keys onto
 * properties.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys take defaults: side "home", isGoal false, both pitch coordinates 50.0, the rest
 * null.
 */
@Serializable
data class ShotDto(
    val minute: Int? = null,
    val added: Int? = null,
    val side: String = "home",
    @SerialName("player_id") val playerId: String? = null,
    @SerialName("player_name") val playerName: String? = null,
    val type: String? = null,
    @SerialName("type_label") val typeLabel: String? = null,
    @SerialName("is_goal") val isGoal: Boolean = false,
    @SerialName("situation_label") val situationLabel: String? = null,
    @SerialName("body_label") val bodyLabel: String? = null,
    val xg: Double? = null,
    val xgot: Double? = null,
    @SerialName("pitch_x") val pitchX: Double = 50.0,
    @SerialName("pitch_y") val pitchY: Double = 50.0,
) {
    /**
     * Exact, case-sensitive match, so "Home" or "away" both yield false.
     */
    val isHome: Boolean get() = side == "home"
}
