/*
 * Holds a decoded detail reply; absent fields give ok true and a null item.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class VideoDetailResponse(
    val ok: Boolean = true,
    val item: VideoDetail? = null
)
