/*
 * Renders one lazy-list row of video cards. The entry at the given index is a list of items, and
 * each one is drawn as an equal-weight HomeVideoCard whose click reports that item.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cc.cd.futbolizinda.network.dto.VideoListItem

class VideoRowContent(
    private val items: List<List<VideoListItem>>,
    private val onVideoClick: (VideoListItem) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The weights split the row evenly among however many items the entry holds, so three
        // items would each get a third of the width.
        val pair = items[index]
        // The 10.dp spacing goes between cards, and also between a lone card and its spacer.
        Row(
            modifier = Modifier
                .padding(horizontal = 14.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            for (v in pair) {
                // Each card's click lambda is keyed on its video and the callback, so it survives
                // recomposition until one of them changes.
                val onClick = remember(v, onVideoClick) { { onVideoClick(v) } }
                HomeVideoCard(
                    item = v,
                    onClick = onClick,
                    modifier = Modifier.weight(1f),
                )
            }
            // Odd item alone in the pair gets an equal-weight spacer so the lone card
            // takes half-width instead of spanning the whole row. Two-cards case leaves
            // zero spacers.
            if (pair.size == 1) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
