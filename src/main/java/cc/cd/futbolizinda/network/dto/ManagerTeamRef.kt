/*
 * Kotlinx-serializable value holding two optional strings, both null by default.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * The defaults let decoding succeed when id or name is missing.
 */
@Serializable
data class ManagerTeamRef(
    val id: String? = null,
    val name: String? = null,
)
