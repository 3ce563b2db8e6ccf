/*
 * Serializable registration payload; only email is optional, defaulting to null.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val full_name: String,
    val username: String,
    val password: String,
    val email: String? = null
)
