/*
 * Loads the data for a home screen as five separate requests that refresh starts together; refresh
 * also runs once when the view model is created. Only news keeps its whole ApiResult, so the UI
 * can show loading and errors for it. Banners, live matches, videos and leagues keep their last
 * good list and ignore failures. refreshing follows the news request alone.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.BannerItem
import cc.cd.futbolizinda.network.dto.LeagueRef
import cc.cd.futbolizinda.network.dto.Match
import cc.cd.futbolizinda.network.dto.NewsListItem
import cc.cd.futbolizinda.network.dto.VideoListItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private val _news = MutableStateFlow<ApiResult<List<NewsListItem>>>(ApiResult.Loading)
    val news = _news.asStateFlow()

    private val _banners = MutableStateFlow<List<BannerItem>>(emptyList())
    val banners = _banners.asStateFlow()
    /** Becomes true once the banners request has finished, whether it succeeded or not. */
    private val _bannersLoaded = MutableStateFlow(false)
    val bannersLoaded = _bannersLoaded.asStateFlow()

    private val _live = MutableStateFlow<List<Match>>(emptyList())
    val live = _live.asStateFlow()

    private val _videos = MutableStateFlow<List<VideoListItem>>(emptyList())
    val videos = _videos.asStateFlow()

    private val _leagues = MutableStateFlow<List<LeagueRef>>(emptyList())
    val leagues = _leagues.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    val refreshing = _refreshing.asStateFlow()

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            _refreshing.value = true
            // Earlier successful news stays on screen while it reloads; it goes back to Loading
            // only when there is no success yet.
            if (_news.value !is ApiResult.Success) _news.value = ApiResult.Loading
            // Unwraps the paged response to its item list, eight at most; Error and Loading pass
            // through unchanged.
            _news.value = repo.news(limit = 8).let { r ->
                when (r) {
                    is ApiResult.Success -> ApiResult.Success(r.data.items)
                    is ApiResult.Error -> r
                    ApiResult.Loading -> ApiResult.Loading
                }
            }
            // Cleared when news finishes, whatever state the other four requests are in.
            _refreshing.value = false
        }
        // Banners are replaced only on success, but the loaded flag is set either way.
        viewModelScope.launch { repo.banners().let { if (it is ApiResult.Success) _banners.value = it.data; _bannersLoaded.value = true } }
        viewModelScope.launch { repo.liveMatches().let { if (it is ApiResult.Success) _live.value = it.data } }
        // Only the first page of four videos is requested.
        viewModelScope.launch { repo.videos(offset = 0, limit = 4).let { if (it is ApiResult.Success) _videos.value = it.data.items } }
        viewModelScope.launch {
            // Only the top list from the leagues response is kept.
            repo.leagues().let { if (it is ApiResult.Success) _leagues.value = it.data.top }
        }
    }
}
