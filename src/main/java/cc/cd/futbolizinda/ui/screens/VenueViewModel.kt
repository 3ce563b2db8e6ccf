/*
 * Holds the venue fetch result for one venue id as an ApiResult flow that starts in Loading.
 * ensureLoaded records the id and fetches only when it changes. reload refetches the recorded id
 * and does nothing until an id has been set.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.VenueResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class VenueViewModel(
  private val repo: FootballRepository,
  private val tokenStore: TokenStore,
) : ViewModel() {

    private val _state = MutableStateFlow<ApiResult<VenueResponse>>(ApiResult.Loading)
    val state: StateFlow<ApiResult<VenueResponse>> = _state.asStateFlow()

    private var loadedId: String? = null
    private var loadJob: Job? = null
    fun ensureLoaded(id: String) {
        if (loadedId == id) return
        loadedId = id
        reload()
    }

    fun reload() {
        val id = loadedId ?: return
        // Cancelling the previous job stops a slower earlier response from overwriting a newer
        // one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _state.value = ApiResult.Loading
            _state.value = repo.venue(id)
        }
    }

}
