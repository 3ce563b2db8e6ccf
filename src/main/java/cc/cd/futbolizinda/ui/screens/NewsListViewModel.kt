/*
 * Holds the paged news list for a screen. loadMore fetches pages of 10 items, using the current
 * list size as the offset, and appends each page and the server's hasMore flag into StateFlows
 * that the UI observes. apply stores the trimmed query and the category set, cancels any running
 * load, clears the list and loads the first page again. Categories are fetched once in init,
 * alongside the first page.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.CategoryRef
import cc.cd.futbolizinda.network.dto.NewsListItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class NewsListViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {
    private val _items = MutableStateFlow<List<NewsListItem>>(emptyList())
    val items: StateFlow<List<NewsListItem>> = _items.asStateFlow()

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
        // Categories are loaded once; a failed request is ignored.
        viewModelScope.launch {
            when (val result = repo.categories()) {
                is ApiResult.Success -> _categories.value = result.data
                else -> Unit
            }
        }
    }

    /** Applies a new query and category filter, resets the list and reloads. */
    fun apply(query: String, categories: Set<String>) {
        _query.value = query.trim()
        _selectedCategories.value = categories
        // Cancelling first stops an old request from appending results for the previous filter to
        // the new list.
        loadJob?.cancel()
        _items.value = emptyList()
        _hasMore.value = true
        // A cancelled job may never reach its own reset of loading, so it is cleared here;
        // otherwise the loadMore call below would return early.
        _loading.value = false
        _error.value = null
        loadMore()
    }

    fun loadMore() {
        // This guard prevents overlapping page requests and stops paging after the last page or
        // after an error.
        if (_loading.value || !_hasMore.value) return
        _loading.value = true
        loadJob = viewModelScope.launch {
            val queryParam = _query.value.takeIf { it.isNotBlank() }
            // For example, {"a","b"} is sent as "a,b", and an empty set is sent as null.
            val categoriesParam = _selectedCategories.value.takeIf { it.isNotEmpty() }?.joinToString(",")
            // The offset is the number of items already loaded, so after two pages of 10 the next
            // request starts at 20.
            when (val result = repo.news(
                _items.value.size,
                10,
                queryParam,
                categoriesParam,
            )) {
                is ApiResult.Success -> {
                    _items.value = _items.value + result.data.items
                    _hasMore.value = result.data.hasMore
                }
                is ApiResult.Error -> {
                    _error.value = result.message
                    // After an error, paging stays stopped until apply resets hasMore.
                    _hasMore.value = false
                }
                ApiResult.Loading -> {}
            }
            // This runs after both success and error, so a later loadMore call is accepted.
            _loading.value = false
        }
    }
}
