/*
 * Loads one player's detail into a state flow that passes through Loading before holding the
 * repository's result.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.PlayerDetail

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PlayerDetailViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private val _state = MutableStateFlow<ApiResult<PlayerDetail?>>(ApiResult.Loading)
    val state: StateFlow<ApiResult<PlayerDetail?>> = _state.asStateFlow()

    private var loadedId: String? = null
    private var loadJob: Job? = null

    fun ensureLoaded(playerId: String) {
        // The id is recorded before fetching, so repeat calls for it do nothing, even after a
        // failed load.
        if (loadedId == playerId) return
        loadedId = playerId
        // Cancels the previous fetch so its late result cannot overwrite the new player's state.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _state.value = ApiResult.Loading
            _state.value = repo.player(playerId)
        }
    }
}
