package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The signed-in user, as returned by auth/me/account and stored in the session.
 * Every field but id has a default, so a stored copy missing keys still decodes.
 */
@Serializable
data class UserDto(
    val id: Int,
    @SerialName("full_name") val fullName: String = "",
    val username: String? = null,
    val avatar: String? = null,
    // Compared with "admin" / "superadmin".
    val role: String? = null,
    // A missing flag does not block commenting; the comments list reports its own flag too.
    @SerialName("can_comment") val canComment: Boolean = true,
    @SerialName("fav_team") val favTeam: FavTeamRef? = null,
)
