/*
 * Describes a competition by id, name and emblem, and any JSON key that is missing decodes as
 * null.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class CompetitionRef(
    val id: String? = null,
    val name: String? = null,
    val emblem: String? = null,
)
