/*
 * Models a duel listing decoded by kotlinx.serialization: summaries grouped into four lists, plus
 * invite counts and stats.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode as empty lists, zero or
 * DuelStats().
 */
@Serializable
data class DuelList(
    val incoming: List<DuelSummary> = emptyList(),
    val outgoing: List<DuelSummary> = emptyList(),
    val active: List<DuelSummary> = emptyList(),
    val history: List<DuelSummary> = emptyList(),
    @SerialName("invites_left") val invitesLeft: Int = 0,
    @SerialName("invites_reset_in") val invitesResetIn: Long = 0L,
    val stats: DuelStats = DuelStats(),
)
