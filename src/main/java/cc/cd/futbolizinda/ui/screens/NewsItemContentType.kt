/*
 * Maps a list index to the content type of the news item at that index.
 */
package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.NewsListItem

@Suppress("ClassNaming")
class NewsItemContentType(
    private val contentType: (NewsListItem) -> Any?,
    private val items: List<NewsListItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
