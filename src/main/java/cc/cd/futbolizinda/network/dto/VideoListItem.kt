/*
 * Decodes one video list entry; id, title and slug are required, and the other fields fall back to
 * defaults.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VideoListItem(
    val id: Int,
    val title: String,
    val slug: String,
    val thumbnail: String? = null,
    val views: Int = 0,
    @SerialName("created_at") val createdAt: String? = null,
    val duration: Int? = null
)
