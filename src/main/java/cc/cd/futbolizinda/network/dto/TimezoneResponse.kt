/*
 * Holds a decoded timezone reply.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * Missing JSON keys take the defaults: ok true, timezone null.
 */
@Serializable
data class TimezoneResponse(
    val ok: Boolean = true,
    val timezone: String? = null,
)
