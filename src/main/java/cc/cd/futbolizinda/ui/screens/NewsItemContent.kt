package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cc.cd.futbolizinda.network.dto.NewsListItem

// Item content for the news list: shows the news card at the given index, with a click
// handler remembered per item and callback.
class NewsItemContent(
    private val items: List<NewsListItem>,
    private val onNewsClick: (NewsListItem) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keyed on both the item and the callback, so the click lambda is rebuilt only when either
        // changes. Otherwise NewsCard receives the same instance.
        val onClick = remember(item, onNewsClick) { { onNewsClick(item) } }
        NewsCard(item = item, onClick = onClick)
    }
}
