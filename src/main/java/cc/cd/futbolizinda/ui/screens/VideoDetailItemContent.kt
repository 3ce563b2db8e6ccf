/*
 * Shows one related-video row by taking the entry at index from items and drawing it as a padded
 * YtVideoCard whose tap passes that entry back through onVideoClick.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cc.cd.futbolizinda.network.dto.VideoListItem

// Row of the related-videos list on the video detail screen.
@Composable
internal fun LazyItemScope.VideoDetailItemContent(
    items: List<VideoListItem>,
    onVideoClick: (VideoListItem) -> Unit,
    index: Int
) {
    // index must lie in 0 until items.size, since an out-of-range index throws here.
    val item = items[index]
    Box(
        modifier = Modifier.padding(horizontal = 12.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        YtVideoCard(
            item = item,
            onClick = { onVideoClick(item) },
        )
    }
}
