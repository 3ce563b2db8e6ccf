/*
 * Serializable holder for an optional assist name, which stays null when the field is absent.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class EventAssist(
    val name: String? = null,
)
