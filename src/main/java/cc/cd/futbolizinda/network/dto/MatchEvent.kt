package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Match event with optional player, assist and substitution details. */
@Serializable
data class MatchEvent(
    val minute: Int? = null,
    val type: String,
    val team: String,
    val player: EventPlayer? = null,
    val assist: EventAssist? = null,
    @SerialName("sub_in_id") val subInId: String? = null,
    @SerialName("sub_out_id") val subOutId: String? = null,
)
