/*
 * Decoded response holding WcGroup entries; a missing ok becomes true and a missing groups becomes
 * an empty list.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class WorldCupResponse(
    val ok: Boolean = true,
    val groups: List<WcGroup> = emptyList(),
)
