/*
 * Describes one team: name, crest, area, coach, two match lists and squad.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * Only id is required when decoding; absent fields fall back to null or empty lists.
 */
@Serializable
data class TeamDetail(
    val id: String,
    val name: String? = null,
    val crest: String? = null,
    val area: AreaRef? = null,
    val coach: String? = null,
    val coachId: String? = null,
    val last5: List<Match> = emptyList(),
    val next5: List<Match> = emptyList(),
    val squad: List<SquadPlayer> = emptyList()
)
