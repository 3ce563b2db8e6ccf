/*
 * Exposes one news article's fetch result as a StateFlow that starts at Loading, and fetches a
 * slug only when it differs from the last requested one.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.NewsDetail

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class NewsDetailViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {
    private val _state = MutableStateFlow<ApiResult<NewsDetail?>>(ApiResult.Loading)
    val state: StateFlow<ApiResult<NewsDetail?>> = _state.asStateFlow()

    private var loadedSlug: String? = null
    private var loadJob: Job? = null

    fun ensureLoaded(slug: String) {
        // A repeat call with the same slug returns at once, whatever its earlier result was,
        // because the slug is recorded before fetching.
        if (loadedSlug == slug) return
        loadedSlug = slug
        // Cancelling the earlier job keeps an old slug's late answer from overwriting this one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _state.value = ApiResult.Loading
            _state.value = repo.newsDetail(slug)
        }
    }
}
