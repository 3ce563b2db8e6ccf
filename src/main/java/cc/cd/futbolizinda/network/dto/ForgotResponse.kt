package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * masked is the hidden email the code went to; null when the account has no email.
 */
@Serializable
data class ForgotResponse(
    val ok: Boolean = true,
    val masked: String? = null,
    val message: String? = null,
)
