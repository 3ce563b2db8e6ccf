/*
 * Serializable request body holding one required action string, with no default.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ActionRequest(val action: String)
