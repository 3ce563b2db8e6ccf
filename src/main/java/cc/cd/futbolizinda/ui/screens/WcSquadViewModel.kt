/*
 * Holds one team's squad in a single state flow that starts as Loading. ensureLoaded fetches only
 * when the team id changes, so repeated calls with the same id do nothing. reload fetches the
 * remembered id again, and it does nothing until ensureLoaded has set one.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.WcSquadResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WcSquadViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private val _state = MutableStateFlow<ApiResult<WcSquadResponse>>(ApiResult.Loading)
    val state: StateFlow<ApiResult<WcSquadResponse>> = _state.asStateFlow()

    private var loadedId: String? = null
    private var loadJob: Job? = null

    fun ensureLoaded(teamId: String) {
        if (loadedId == teamId) return
        // The id is stored before the fetch, so a second call with this id returns at once even
        // while the first is still loading.
        loadedId = teamId
        reload()
    }

    fun reload() {
        val id = loadedId ?: return
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Setting Loading first lets the UI show progress again during a refetch.
            _state.value = ApiResult.Loading
            _state.value = repo.worldCupSquad(id)
        }
    }
}
