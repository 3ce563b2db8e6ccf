/*
 * Serializable response with an ok flag (defaults true) and an optional message (defaults null).
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MessageResponse(val ok: Boolean = true, val message: String? = null)
