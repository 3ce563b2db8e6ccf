package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cc.cd.futbolizinda.network.dto.VideoListItem

/** Content of one list row: a video card that reports the item's slug when clicked. */
internal val VideoItemContent: (List<VideoListItem>, (String) -> Unit) ->
        @Composable LazyItemScope.(Int) -> Unit =
    { items, onVideoClick -> { index ->
        val item = items[index]
        // The click passes the slug of the item captured at composition, not the row index.
        YtVideoCard(item, { onVideoClick(item.slug) })
    } }
