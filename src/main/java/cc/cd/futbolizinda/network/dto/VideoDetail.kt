/*
 * Holds one video's details decoded by kotlinx.serialization, mapping snake_case JSON keys to
 * Kotlin property names.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, title and slug have no default, so decoding fails if any is missing; absent optional
 * keys fall back to null, false or zero.
 */
@Serializable
data class VideoDetail(
    val id: Int,
    val title: String,
    val slug: String,
    val description: String? = null,
    @SerialName("video_url") val videoUrl: String? = null,
    @SerialName("is_local") val isLocal: Boolean = false,
    @SerialName("embed_url") val embedUrl: String? = null,
    val thumbnail: String? = null,
    val views: Int = 0,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("yt_problem") val ytProblem: String? = null
)
