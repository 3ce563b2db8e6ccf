/*
 * Loads one team's detail through the repository into a state flow, which goes to Loading on each
 * new team id and then holds the repository's result.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.TeamDetail

import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TeamDetailViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {
    private val _state = MutableStateFlow<ApiResult<TeamDetail?>>(ApiResult.Loading)
    val state: StateFlow<ApiResult<TeamDetail?>> = _state.asStateFlow()

    // Id of the last team requested; ensureLoaded skips a repeated request for it.
    private var loadedId: String? = null
    private var loadJob: Job? = null

    fun ensureLoaded(teamId: String) {
        // A repeated call with the same id returns here and leaves the current state untouched.
        if (loadedId == teamId) return
        loadedId = teamId
        // Cancelling the previous load stops a slower response for an earlier team from
        // overwriting the state of the newly requested one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _state.value = ApiResult.Loading
            _state.value = repo.team(teamId)
        }
    }

}
