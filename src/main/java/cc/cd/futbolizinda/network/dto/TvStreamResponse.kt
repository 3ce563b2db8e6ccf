package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

// Bir kanalın akış URL'i yanıtı.
@Serializable
data class TvStreamResponse(
    val ok: Boolean = true,
    val slug: String? = null,
    val url: String? = null,
    val proxied: Boolean = false,
)
