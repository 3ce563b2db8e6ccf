package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

// --- Избранные команды ---------------------
@Serializable
data class FavoritesResponse(
    val ok: Boolean = true,
    val items: List<FavTeamDto> = emptyList(),
)
