/*
 * Loads a referee page by id into a single ApiResult state that starts as Loading. ensureLoaded
 * fetches only when the id differs from the last one. reload fetches again for the stored id and
 * cancels any earlier request, so an older reply cannot overwrite a newer one.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.RefereeResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** VM страницы судьи. */
class RefereeViewModel(
    private val repo: FootballRepository,
    tokenStore: TokenStore,
) : ViewModel() {

    private val _state = MutableStateFlow<ApiResult<RefereeResponse>>(ApiResult.Loading)
    val state: StateFlow<ApiResult<RefereeResponse>> = _state.asStateFlow()

    // если id поменялся, перезагрузим
    private var loadedId: String? = null
    /**
     * This is the running fetch, which reload cancels.
     */
    private var loadJob: Job? = null

    fun ensureLoaded(id: String) {
        if (id == loadedId) return
        loadedId = id
        reload()
    }

    fun reload() {
        // Calling reload before any ensureLoaded does nothing.
        val id = loadedId ?: return
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Each reload shows Loading again, replacing the previous data or error.
            _state.value = ApiResult.Loading
            _state.value = repo.referee(id)
        }
    }
}
