/*
 * Serializable player record; each field defaults to null when absent.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class EventPlayer(
    val id: String? = null,
    val name: String? = null,
    val photo: String? = null
)
