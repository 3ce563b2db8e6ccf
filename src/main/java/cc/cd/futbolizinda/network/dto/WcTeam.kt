/*
 * Serializable team summary with id, name, crest and player count.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys still decode; players is a number, not a list.
 */
@Serializable
data class WcTeam(
    val id: String = "",
    val name: String? = null,
    val crest: String? = null,
    val players: Int? = null
)
