package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * type and message are required; contact, app version and device may be null.
 */
@Serializable
data class FeedbackRequest(
    val type: String,
    val message: String,
    val contact: String? = null,
    @SerialName("app_version") val appVersion: String? = null,
    val device: String? = null,
)
