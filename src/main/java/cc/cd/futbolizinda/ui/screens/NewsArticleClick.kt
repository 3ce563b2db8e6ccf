/*
 * Binds one article to a slug-taking click handler, producing a no-argument callback that passes
 * that article's slug.
 */
package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.NewsListItem

internal class NewsArticleClick(
    private val onNewsClick: (String) -> Unit,
    private val article: NewsListItem,
) : () -> Unit {
    override fun invoke() {
        onNewsClick(article.slug)
    }
}
