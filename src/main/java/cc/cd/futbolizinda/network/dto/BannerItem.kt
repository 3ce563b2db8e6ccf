/*
 * Decodes one banner entry; id and image have no default, so JSON lacking either fails to decode.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BannerItem(
    val id: Int,
    val title: String? = null,
    val image: String,
    val link: String? = null,
)
