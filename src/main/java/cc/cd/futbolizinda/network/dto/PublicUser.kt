package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// === Public profile ===
// Profile data of a user as shown to other users.

@Serializable
data class PublicUser(
    val id: Int = 0,
    @SerialName("full_name") val fullName: String = "",
    val username: String? = null,
    val avatar: String? = null,
    @SerialName("fav_team") val favTeam: FavTeamRef? = null,
    @SerialName("is_admin") val isAdmin: Boolean = false,
    @SerialName("is_verified") val isVerified: Boolean = false,
    val joined: String? = null,
    val stats: PublicUserStats = PublicUserStats(),
)
