package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/** Ranking de líderes. */
@Serializable
data class Leaders(
    val stat: String = "scorers",
    val label: String = "",
    val rows: List<LeaderRow> = emptyList(),
)
