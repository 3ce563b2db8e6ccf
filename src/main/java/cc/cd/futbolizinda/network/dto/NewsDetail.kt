/*
 * Models one news item decoded by kotlinx.serialization, mapping two snake_case JSON keys onto
 * Kotlin property names.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, title and slug are required; other absent keys decode to null, zero or empty lists.
 */
@Serializable
data class NewsDetail(
    val id: Int,
    val title: String,
    val slug: String,
    @SerialName("short_description") val shortDescription: String? = null,
    val content: String? = null,
    val image: String? = null,
    val author: String? = null,
    @SerialName("published_at") val publishedAt: String? = null,
    val views: Int = 0,
    val categories: List<CategoryRef> = emptyList(),
    val media: List<NewsMedia> = emptyList(),
)
