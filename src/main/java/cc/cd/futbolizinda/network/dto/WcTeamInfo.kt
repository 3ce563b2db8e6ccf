package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * Team header of a World Cup squad; name is null when omitted.
 */
@Serializable
data class WcTeamInfo(
    val name: String? = null,
)
