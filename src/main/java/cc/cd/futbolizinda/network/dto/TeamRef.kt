/*
 * Serializable team reference; every field defaults to null when its key is absent.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class TeamRef(
    val id: String? = null,
    val name: String? = null,
    val shortName: String? = null,
    val crest: String? = null
)
