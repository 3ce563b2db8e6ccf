/*
 * Loads the stream URL for one TV channel slug and fetches the channel list when it is still
 * empty. Both are published as state flows, together with a flag that is raised when signing in
 * could unlock the stream. ensureLoaded sets the slug and must come first, because reload returns
 * without doing anything while no slug is set.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.TvChannel
import cc.cd.futbolizinda.network.dto.UserDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class TvPlayerViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    /**
     * This is the slug whose stream is current. A second ensureLoaded call with the same slug does
     * nothing, so a screen can call it on every composition.
     */
    private var loadedSlug: String? = null
    private var streamJob: Job? = null

    private val _stream = MutableStateFlow<ApiResult<String>>(ApiResult.Loading)
    val stream: StateFlow<ApiResult<String>> = _stream.asStateFlow()

    private val _channels = MutableStateFlow<List<TvChannel>>(emptyList())
    val channels: StateFlow<List<TvChannel>> = _channels.asStateFlow()

    private val _needsLogin = MutableStateFlow(false)
    val needsLogin: StateFlow<Boolean> = _needsLogin.asStateFlow()
    val user: StateFlow<UserDto?> =
        tokenStore.userFlow.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun ensureLoaded(slug: String) {
        if (loadedSlug == slug) return
        loadedSlug = slug
        reload()
        // The list is fetched only while it is empty, and a failed fetch is dropped silently. It
        // is tried again on the next new slug.
        if (_channels.value.isEmpty()) {
            viewModelScope.launch {
                val r = repo.tvChannels()
                if (r is ApiResult.Success) {
                    _channels.value = r.data
                }
            }
        }
    }

    fun reload() {
        val slug = loadedSlug ?: return
        // The previous channel's request is cancelled, so its late answer cannot show its stream.
        streamJob?.cancel()
        streamJob = viewModelScope.launch {
            // Each reload resets the state to Loading and clears the login flag, so a retry does
            // not keep the old error or prompt.
            _stream.value = ApiResult.Loading
            _needsLogin.value = false
            _stream.value = when (val r = repo.tvStream(slug)) {
                is ApiResult.Success -> {
                    val u = r.data.url
                    if (!u.isNullOrBlank()) ApiResult.Success(u)
                    else {
                        // A response without a usable URL is shown as an error.
                        ApiResult.Error("Стрим ҳоло дастрас нест. Лутфан баъдтар кӯшиш кунед.")
                    }
                }
                is ApiResult.Error -> {
                    // The login prompt is raised only when no token is stored and the error text
                    // contains that word. A signed-in user sees the plain error instead.
                    if (tokenStore.currentToken().isNullOrBlank() &&
                        r.message.contains("ворид", ignoreCase = true)
                    ) _needsLogin.value = true
                    r
                }
                ApiResult.Loading -> ApiResult.Loading
            }
        }
    }
}
