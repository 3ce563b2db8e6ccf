/*
 * Serializable player reference; an id or name missing from the input decodes as null.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlayerRefLite(
    val id: String? = null,
    val name: String? = null,
)
