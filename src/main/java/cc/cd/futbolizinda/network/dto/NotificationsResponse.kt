package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One page of the notification feed plus the unread count.
 * A missing logged_in reads as true.
 */
@Serializable
data class NotificationsResponse(
    val ok: Boolean = true,
    val items: List<NotificationItem> = emptyList(),
    @SerialName("logged_in") val loggedIn: Boolean = true,
    val unread: Int = 0,
)
