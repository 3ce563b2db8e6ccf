/*
 * Describes a comment's author as decoded from JSON, with snake_case keys mapped onto Kotlin
 * properties.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from the payload decode without failing.
 */
@Serializable
data class CommentUser(
    val id: Int = 0,
    @SerialName("full_name") val fullName: String = "",
    val username: String? = null,
    val avatar: String? = null,
    @SerialName("is_admin") val isAdmin: Boolean = false,
    @SerialName("is_verified") val isVerified: Boolean = false,
    @SerialName("fav_team") val favTeam: FavTeamRef? = null,
)
