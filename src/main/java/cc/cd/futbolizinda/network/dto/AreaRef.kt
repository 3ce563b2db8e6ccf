/*
 * Holds an area reference decoded from JSON, whose name stays null when absent.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class AreaRef(
    val name: String? = null,
)
