/*
 * A click handler that, when invoked, passes the captured item's slug to the callback.
 */
package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.VideoListItem

private class VideoSlugClick(
    private val onVideoClick: (String) -> Unit,
    private val item: VideoListItem
) : (() -> Unit) {
    override fun invoke() = onVideoClick(item.slug)
}
