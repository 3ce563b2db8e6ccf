/*
 * Serializable lineup data: mode defaults to "season"; round, formation and the string-keyed
 * player lineup are nullable; rounds defaults empty.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BestXi(
    val mode: String = "season",
    val round: Int? = null,
    val rounds: List<Int> = emptyList(),
    val formation: String? = null,
    val lineup: Map<String, List<XiPlayer>>? = null
)
