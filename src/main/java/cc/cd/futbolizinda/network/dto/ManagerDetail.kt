/*
 * Decoded manager profile: only id must be present, and every other field falls back to null when
 * the payload omits it.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ManagerDetail(
    val id: String,
    val name: String? = null,
    val photo: String? = null,
    val country: String? = null,
    val tacticalProfile: String? = null,
    val preferredFormation: String? = null,
    val currentTeam: ManagerTeamRef? = null,
)
