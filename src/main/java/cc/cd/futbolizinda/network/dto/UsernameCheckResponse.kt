/*
 * Models a decoded username availability reply, with defaults covering absent fields.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * A missing ok decodes as true, while a missing available decodes as false.
 */
@Serializable
data class UsernameCheckResponse(
    val ok: Boolean = true,
    val username: String = "",
    val available: Boolean = false,
    val error: String? = null,
)
