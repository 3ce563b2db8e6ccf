package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * "send" needs only login; "reset" also carries the emailed code and the new password.
 */
@Serializable
data class ForgotRequest(
    val action: String,
    val login: String,
    val code: String? = null,
    val password: String? = null,
)
