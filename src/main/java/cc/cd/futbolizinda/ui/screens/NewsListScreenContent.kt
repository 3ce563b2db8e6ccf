/*
 * Renders the news list screen as a composable lambda that takes outer padding. One lazy column
 * stacks the search bar, an empty-state message when warranted, one row per news item and a
 * trailing load-more entry, each reading the state holders and view model passed in.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.unit.dp

import cc.cd.futbolizinda.network.dto.NewsListItem

class NewsListScreenContent(
    private val focus: FocusManager,
    private val vm: NewsListViewModel,
    private val input: MutableState<String>,
    private val selected: State<Set<String>>,
    private val query: State<String>,
    private val items: State<List<NewsListItem>>,
    private val loading: State<Boolean>,
    private val hasMore: State<Boolean>,
    private val error: State<String?>,
    private val onNewsClick: (String) -> Unit,
    private val showFilter: MutableState<Boolean>,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(padding: PaddingValues) {
        LazyColumn(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
        ) {
            item { NewsSearchBar(focus, vm, input, selected, showFilter, query) }
            // Shown only when the list is empty, loading has ended and no further page is
            // expected, so an empty list during a fetch shows no message.
            if (items.value.isEmpty() && !loading.value && !hasMore.value) {
                item { NewsEmptyMessage(error) }
            }
            items(items.value.size) { i -> NewsItem(items.value[i], onNewsClick) }
            // Placed after every item row, so it comes into view only at the end of the list.
            item { NewsLoadMore(vm, hasMore, items, query, selected) }
        }
    }
}
