package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.VideoDetail
import cc.cd.futbolizinda.network.dto.VideoListItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class VideoDetailViewModel(
  private val repo: FootballRepository,
  private val tokenStore: TokenStore,
) : ViewModel() {

    private val _state = MutableStateFlow<ApiResult<VideoDetail?>>(ApiResult.Loading)
    val state: StateFlow<ApiResult<VideoDetail?>> = _state.asStateFlow()

    private val _related = MutableStateFlow<List<VideoListItem>>(emptyList())
    val related: StateFlow<List<VideoListItem>> = _related.asStateFlow()

    private var loadedSlug: String? = null
    private var detailJob: Job? = null
    private var relatedJob: Job? = null

    fun ensureLoaded(slug: String) {
        if (loadedSlug == slug) return
        loadedSlug = slug
        // Detail and related lists load in two separate coroutines, so either can finish first. A
        // previous slug's loads are cancelled, so their late answers cannot replace these.
        detailJob?.cancel()
        relatedJob?.cancel()
        detailJob = viewModelScope.launch {
            _state.value = ApiResult.Loading
            _state.value = repo.videoDetail(slug)
        }
        // Related videos: first page of the list, without the one being shown.
        relatedJob = viewModelScope.launch {
            // Asks for 8 items from page 0. After dropping the shown video, 7 or 8 remain.
            val r = repo.videos(0, 8)
            // On failure, the related list from the previous call is left unchanged.
            if (r is ApiResult.Success) {
                _related.value = r.data.items.filter { it.slug != slug }
            }
        }
    }
}
