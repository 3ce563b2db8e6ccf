/*
 * Holds a category's integer id, name and slug, all required when decoded with
 * kotlinx.serialization.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class CategoryRef(
    val id: Int,
    val name: String,
    val slug: String,
)
