/*
 * Models a named group and its teams; fields missing from the JSON decode as empty.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class WcGroup(
    val group: String = "",
    val teams: List<WcTeam> = emptyList(),
)
