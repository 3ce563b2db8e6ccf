/*
 * Serializable banner list response; missing fields default to ok true and empty items.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BannersResponse(
    val ok: Boolean = true,
    val items: List<BannerItem> = emptyList(),
)
