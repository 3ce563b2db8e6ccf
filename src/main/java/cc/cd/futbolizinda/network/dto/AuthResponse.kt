/*
 * Decodes an authentication reply in which every field has a default, so a JSON body missing any
 * key still decodes.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val ok: Boolean = true,
    val token: String? = null,
    val user: UserDto? = null,
    @SerialName("email_pending") val emailPending: String? = null,
    @SerialName("mail_error") val mailError: String? = null,
)
