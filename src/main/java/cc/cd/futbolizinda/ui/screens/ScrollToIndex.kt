/*
 * Animates the lazy list to the item at index and suspends until the scroll ends.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToIndex(listState: LazyListState, index: Int) {
    listState.animateScrollToItem(index)
}
