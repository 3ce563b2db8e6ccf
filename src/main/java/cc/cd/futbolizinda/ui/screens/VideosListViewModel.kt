/*
 * Pages a filtered video list into state flows that the UI observes, asking for ten items per
 * request and using the count already loaded as the offset. Creating the model starts the first
 * page and a separate fetch of category choices. loadMore appends pages until the server reports
 * no more or an error arrives. apply cancels any running page through loadJob, clears the list and
 * flags, then starts again from offset zero with the new filter.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.CategoryRef
import cc.cd.futbolizinda.network.dto.VideoListItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class VideosListViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private val _items = MutableStateFlow<List<VideoListItem>>(emptyList())
    val items: StateFlow<List<VideoListItem>> = _items.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _hasMore = MutableStateFlow(true)
    val hasMore: StateFlow<Boolean> = _hasMore.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    private val _selectedCategories = MutableStateFlow<Set<String>>(emptySet())
    val selectedCategories: StateFlow<Set<String>> = _selectedCategories.asStateFlow()

    private val _categories = MutableStateFlow<List<CategoryRef>>(emptyList())
    val categories: StateFlow<List<CategoryRef>> = _categories.asStateFlow()

    private var loadJob: Job? = null

    init {
        loadMore()
        viewModelScope.launch {
            // If the category fetch fails, the list stays empty and no error is shown.
            val result = repo.categories()
            if (result is ApiResult.Success) _categories.value = result.data
        }
    }

    fun apply(query: String, categories: Set<String>) {
        _query.value = query.trim()
        _selectedCategories.value = categories
        loadJob?.cancel()
        _items.value = emptyList()
        _hasMore.value = true
        // The cancelled job may never reach its own reset at the end of loadMore. Without this
        // line, the guard in loadMore would see loading still true and skip the first page.
        _loading.value = false
        _error.value = null
        loadMore()
    }

    fun loadMore() {
        // This guard stops requests from overlapping. It also stops paging after the last page or
        // an error, until apply sets hasMore true again.
        if (_loading.value || !_hasMore.value) return
        _loading.value = true
        loadJob = viewModelScope.launch {
            val q = _query.value.ifBlank { null }
            // With {"a","b"} selected this sends "a,b". An empty set sends null, which means no
            // category filter.
            val cats = _selectedCategories.value.ifEmpty { null }?.joinToString(",")
            // After two full pages, the offset is 20.
            val offset = _items.value.size
            when (val result = repo.videos(offset, 10, q, cats)) {
                is ApiResult.Success -> {
                    _items.value = _items.value + result.data.items
                    _hasMore.value = result.data.hasMore
                }
                is ApiResult.Error -> {
                    _error.value = result.message
                    // Paging stops after an error, so loadMore returns early until apply resets
                    // the flags.
                    _hasMore.value = false
                }
                ApiResult.Loading -> Unit
            }
            _loading.value = false
        }
    }
}
