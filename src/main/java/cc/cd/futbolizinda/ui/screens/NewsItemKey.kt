package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.NewsListItem

// Key lambda for the news list: maps an index to the key of the item at that index.
@Suppress("ClassNaming")
class NewsItemKey(
    private val key: (NewsListItem) -> Any,
    private val items: List<NewsListItem>,
) : (Int) -> Any {
    /**
     * Reads the list captured at construction. An index past its size throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
