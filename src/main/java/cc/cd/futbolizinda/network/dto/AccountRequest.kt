/*
 * Serializable request naming an action, with optional email, code and password that default to
 * null.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class AccountRequest(
    val action: String,
    val email: String? = null,
    val code: String? = null,
    val password: String? = null,
)
