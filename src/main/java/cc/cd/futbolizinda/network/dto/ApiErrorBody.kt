/*
 * Error body; missing keys decode as ok false and empty error.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorBody(val ok: Boolean = false, val error: String = "")
