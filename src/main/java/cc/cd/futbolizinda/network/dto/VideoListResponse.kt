/*
 * Models one decoded page of video list items from JSON.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields missing from the JSON take their defaults, and hasMore reads the snake_case has_more key.
 */
@Serializable
data class VideoListResponse(
    val ok: Boolean = true,
    val items: List<VideoListItem> = emptyList(),
    @SerialName("has_more") val hasMore: Boolean = false,
)
