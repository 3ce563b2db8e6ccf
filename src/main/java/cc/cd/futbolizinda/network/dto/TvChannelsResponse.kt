package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Kanal listesi zarf nesnesi.
@Serializable
data class TvChannelsResponse(
    val ok: Boolean = true,
    val items: List<TvChannel> = emptyList(),
    @SerialName("requires_login") val requiresLogin: Boolean = false,
    @SerialName("logged_in") val loggedIn: Boolean = false,
)
