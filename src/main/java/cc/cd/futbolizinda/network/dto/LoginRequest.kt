/*
 * Serializable email and password pair; neither field has a default, so decoding requires both.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(val email: String, val password: String)
