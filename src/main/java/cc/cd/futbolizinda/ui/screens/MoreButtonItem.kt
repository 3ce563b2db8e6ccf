/*
 * Lazy-list item that renders MoreButton and hands it the all-news click callback given at
 * construction.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MoreButtonItem(
    private val onAllNewsClick: () -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        MoreButton(onAllNewsClick)
    }
}
