/*
 * Holds one feedback entry decoded by kotlinx.serialization, with snake_case JSON keys mapped to
 * camelCase properties.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; a missing reply or replied_at decodes as null, and other absent fields take
 * their defaults.
 */
@Serializable
data class FeedbackItem(
    val id: Int,
    val type: String = "other",
    @SerialName("type_label") val typeLabel: String = "",
    val message: String = "",
    val status: String = "new",
    val reply: String? = null,
    @SerialName("replied_at") val repliedAt: String? = null,
    @SerialName("created_at") val createdAt: String = "",
)
