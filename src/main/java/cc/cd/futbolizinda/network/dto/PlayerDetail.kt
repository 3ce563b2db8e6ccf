package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * Decoded by kotlinx.serialization, where id is the only property without a default, so input
 * lacking it fails to decode. Any other missing field becomes null or, for transfers and career,
 * an empty list. Height, weight and marketValue are read through FlexibleStringSerializer instead
 * of the default String serializer.
 */
@Serializable
data class PlayerDetail(
    val id: String,
    val name: String? = null,
    val photo: String? = null,
    val position: String? = null,
    val specificPosition: String? = null,
    val dateOfBirth: String? = null,
    val age: Int? = null,
    @Serializable(with = FlexibleStringSerializer::class) val height: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val weight: String? = null,
    val foot: String? = null,
    val nationality: String? = null,
    val currentTeam: ManagerTeamRef? = null,
    val nationalTeam: ManagerTeamRef? = null,
    @Serializable(with = FlexibleStringSerializer::class) val marketValue: String? = null,
    val contractUntil: String? = null,
    val availability: String? = null,
    val injuryType: String? = null,
    val seasonStats: PlayerSeasonStats? = null,
    val transfers: List<PlayerTransfer> = emptyList(),
    val career: List<PlayerCareerRow> = emptyList(),
)
