/*
 * Serializable duel list reply; each field has a default, so missing JSON keys still decode.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class DuelListResponse(
    val ok: Boolean = true,
    val id: Int = 0,
    val url: String? = null,
    val list: DuelList = DuelList()
)
