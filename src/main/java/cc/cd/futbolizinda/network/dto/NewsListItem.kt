/*
 * Holds one decoded news list entry, in which only id, title and slug must be present.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON keys short_description and published_at fill the camelCase properties, and an absent
 * views becomes 0.
 */
@Serializable
data class NewsListItem(
    val id: Int,
    val title: String,
    val slug: String,
    @SerialName("short_description")
    val shortDescription: String? = null,
    val image: String? = null,
    @SerialName("published_at")
    val publishedAt: String? = null,
    val views: Int = 0,
)
