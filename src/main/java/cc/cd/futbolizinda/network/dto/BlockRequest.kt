/*
 * Request body that sends userId under the JSON key user_id, along with an action string.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BlockRequest(
    @SerialName("user_id") val userId: Int,
    val action: String
)
