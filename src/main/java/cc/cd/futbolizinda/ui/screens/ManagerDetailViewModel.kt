/*
 * Loads one manager's detail into a state flow for the screen to observe. A fetch starts only when
 * the requested id differs from the last one, cancelling any earlier fetch.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.ManagerDetail
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Detail for one manager, loaded once per id. */
class ManagerDetailViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private val _state = MutableStateFlow<ApiResult<ManagerDetail?>>(ApiResult.Loading)
    val state: StateFlow<ApiResult<ManagerDetail?>> = _state.asStateFlow()

    /**
     * Set before the request finishes, so repeated calls with the same id start no new fetch, even
     * after an error.
     */
    private var loadedId: String? = null
    private var loadJob: Job? = null

    fun ensureLoaded(managerId: String) {
        if (loadedId == managerId) return
        loadedId = managerId
        // The previous manager's request is cancelled, so its late answer cannot replace this one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Clears the previous manager's detail while the new one loads.
            _state.value = ApiResult.Loading
            _state.value = repo.manager(managerId)
        }
    }
}
