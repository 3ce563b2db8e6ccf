/*
 * Serializable body holding two nullable strings, with fullName written as "full_name".
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProfileUpdateRequest(
    @SerialName("full_name") val fullName: String?,
    val username: String?
)
