/*
 * Serializable response whose ok flag defaults to true and team defaults to null.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class TeamResponse(
    val ok: Boolean = true,
    val team: TeamDetail? = null
)
