/*
 * Describes the chat message a reply quotes; every field has a default, so decoding succeeds when
 * the JSON omits any of them.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatReplyRef(
    val id: Int = 0,
    val kind: String = "text",
    val body: String = "",
    @SerialName("full_name") val fullName: String = "",
)
