/*
 * Serializable request body: a required action string plus optional id, user id and token.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DuelsActionRequest(
    val action: String,
    val id: Int? = null,
    @SerialName("user_id") val userId: Int? = null,
    val token: String? = null,
)
