/*
 * Serializable response with an ok flag (defaults true) and an optional user (defaults null).
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(val ok: Boolean = true, val user: UserDto? = null)
