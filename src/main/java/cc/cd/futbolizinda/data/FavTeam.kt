/*
 * Serializable favourite team keyed by id; name and crest are optional.
 */
package cc.cd.futbolizinda.data

import kotlinx.serialization.Serializable

@Serializable
data class FavTeam(val id: String, val name: String = "", val crest: String = "")
