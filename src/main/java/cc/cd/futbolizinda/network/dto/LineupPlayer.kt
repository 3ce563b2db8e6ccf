package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Ayrı player model
@Serializable
data class LineupPlayer(
    val id: String? = null,
    val player: String? = null,
    val position: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val number: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val rating: String? = null,
    val photo: String? = null,
    @SerialName("name_candidates")
    val nameCandidates: List<String> = emptyList()
)
