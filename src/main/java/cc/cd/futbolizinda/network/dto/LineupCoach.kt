package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

// Lineup coach metadata
@Serializable
data class LineupCoach(
    val id: String? = null,
    val name: String? = null,
    val photo: String? = null
)
