package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// İstatistik alanları FlexibleStringSerializer ile çözülür; teamId düz String olarak okunur.
@Serializable
data class TeamMatchStats(
    @SerialName("team_id") val teamId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val possession: String? = null,
    @SerialName("total_shots") @Serializable(with = FlexibleStringSerializer::class) val totalShots: String? = null,
    @SerialName("shots_on_target") @Serializable(with = FlexibleStringSerializer::class) val shotsOnTarget: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val corners: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val fouls: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val offsides: String? = null,
    @SerialName("yellow_cards") @Serializable(with = FlexibleStringSerializer::class) val yellowCards: String? = null,
    @SerialName("red_cards") @Serializable(with = FlexibleStringSerializer::class) val redCards: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val attacks: String? = null,
    @SerialName("dangerous_attacks") @Serializable(with = FlexibleStringSerializer::class) val dangerousAttacks: String? = null,
    @SerialName("pass_accuracy") @Serializable(with = FlexibleStringSerializer::class) val passAccuracy: String? = null,
)
