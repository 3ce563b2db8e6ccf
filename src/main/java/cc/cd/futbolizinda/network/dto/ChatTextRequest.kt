/*
 * Serializable text-message request: body is required, kind defaults to "text", and replyTo maps
 * to the JSON key reply_to with default 0.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatTextRequest(
    val kind: String = "text",
    val body: String,
    @SerialName("reply_to") val replyTo: Int = 0,
)
