/*
 * Carries one decoded team; any missing key falls back to an empty string.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class WidgetTeam(
    val id: String = "",
    val name: String = "",
    val crest: String = "",
)
