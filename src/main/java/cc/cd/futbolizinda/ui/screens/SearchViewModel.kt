package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.SearchResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The search field and its results; search.php is asked once the user pauses typing. */
class SearchViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    // An empty result at first, so the screen shows its "type something" box.
    private val _state = MutableStateFlow<ApiResult<SearchResponse>>(ApiResult.Success(SearchResponse()))
    val state: StateFlow<ApiResult<SearchResponse>> = _state.asStateFlow()

    private var job: Job? = null

    fun onQueryChange(q: String) {
        _query.value = q
        // Only the latest text is searched: typing cancels the pending request.
        job?.cancel()
        if (q.isBlank()) {
            _state.value = ApiResult.Success(SearchResponse())
            return
        }
        // Loading at once, so no stale "nothing found" shows while the user is still typing.
        _state.value = ApiResult.Loading
        job = viewModelScope.launch {
            delay(400)
            _state.value = repo.search(q.trim())
        }
    }
}
