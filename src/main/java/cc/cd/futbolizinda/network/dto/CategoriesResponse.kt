/*
 * Holds a serializable list of categories; missing fields default to ok true and empty items.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class CategoriesResponse(
    val ok: Boolean = true,
    val items: List<CategoryRef> = emptyList()
)
