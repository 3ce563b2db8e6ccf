/*
 * Models a match payload of live and upcoming lists; fields absent from the input default to true
 * and empty lists.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class LiveTodayResponse(
    val ok: Boolean = true,
    val live: List<Match> = emptyList(),
    val upcoming: List<Match> = emptyList()
)
