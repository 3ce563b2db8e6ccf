/*
 * Carries an account's email, whether it is verified, and a pending email; absent fields decode as
 * null or false.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountInfo(
    val email: String? = null,
    @SerialName("email_verified") val emailVerified: Boolean = false,
    @SerialName("email_pending") val emailPending: String? = null
)
