/*
 * Serializable body with a single required token string, encoded by kotlinx.serialization as one
 * field.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PushRegisterRequest(val token: String)
