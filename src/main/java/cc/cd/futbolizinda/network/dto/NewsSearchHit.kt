/*
 * Holds a search hit's title and slug, both required when decoding.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class NewsSearchHit(
    val title: String,
    val slug: String,
)
