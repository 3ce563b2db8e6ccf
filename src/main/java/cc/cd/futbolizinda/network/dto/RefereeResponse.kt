/*
 * Serializable reply with an ok flag, an optional referee and a match list, each defaulted when
 * absent from the input.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class RefereeResponse(
    val ok: Boolean = true,
    val referee: RefereeDto? = null,
    val matches: List<Match> = emptyList()
)
