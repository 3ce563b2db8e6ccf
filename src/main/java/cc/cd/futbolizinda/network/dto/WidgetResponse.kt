/*
 * Carries a decoded widget reply; each field's default is used when its key is missing from the
 * input.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class WidgetResponse(
    val ok: Boolean = true,
    val title: String = "",
    val items: List<WidgetMatch> = emptyList(),
    val updated: String = "",
)
