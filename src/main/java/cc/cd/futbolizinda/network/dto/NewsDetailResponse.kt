/*
 * Holds a decoded news-detail reply: an absent ok reads as true and an absent item as null.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class NewsDetailResponse(
    val ok: Boolean = true,
    val item: NewsDetail? = null,
)
