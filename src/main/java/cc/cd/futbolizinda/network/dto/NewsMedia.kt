/*
 * Pairs a media type string with its URL for serialization.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class NewsMedia(val type: String, val url: String)
