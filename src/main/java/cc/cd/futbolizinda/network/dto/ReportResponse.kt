/*
 * Serializable reply; missing fields default to ok, not hidden, and no message.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReportResponse(
    val ok: Boolean = true,
    val hidden: Boolean = false,
    val message: String? = null
)
