/*
 * Holds one serialized page of news items; absent fields mean ok, no items and no further page.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NewsListResponse(
    val ok: Boolean = true,
    val items: List<NewsListItem> = emptyList(),
    @SerialName("has_more") val hasMore: Boolean = false,
)
