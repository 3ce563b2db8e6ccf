package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One entry of the notification feed. id also serves as the "before" paging cursor.
 * linkType/linkId say what a tap opens (news, match, video, chat, feedback, duel).
 */
@Serializable
data class NotificationItem(
    val id: Int,
    val type: String = "",
    val title: String = "",
    val body: String = "",
    @SerialName("link_type") val linkType: String? = null,
    @SerialName("link_id") @Serializable(with = FlexibleStringSerializer::class) val linkId: String? = null,
    @SerialName("created_at") val createdAt: String = "",
)
