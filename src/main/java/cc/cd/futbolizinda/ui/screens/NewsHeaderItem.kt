/*
 * Lazy-list item that draws HomeSectionHeader with a fixed title and forwards the all-news click
 * callback to it.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class NewsHeaderItem(
    private val onAllNewsClick: () -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        HomeSectionHeader(
            "Хабарҳои охирин",
            onAllNewsClick,
        )
    }
}
