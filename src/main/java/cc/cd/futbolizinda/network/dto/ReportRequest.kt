/*
 * Serializable payload pairing a type and integer id with a reason and an optional note.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReportRequest(
    val type: String,
    val id: Int,
    val reason: String,
    val note: String = ""
)
