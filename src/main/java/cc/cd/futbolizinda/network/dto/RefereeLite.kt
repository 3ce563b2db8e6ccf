/*
 * Serializable referee summary; id, name and country may each be null or absent.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class RefereeLite(
    val id: String? = null,
    val name: String? = null,
    val country: String? = null,
)
