/*
 * One serializable team search hit; defaults let missing JSON fields decode.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class TeamSearchItem(
    val id: String = "",
    val name: String = "",
    val crest: String = "",
    val country: String? = null
)
