/*
 * Decodes a feedback list; missing keys give ok and no items.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackListResponse(
    val ok: Boolean = true,
    val items: List<FeedbackItem> = emptyList(),
)
