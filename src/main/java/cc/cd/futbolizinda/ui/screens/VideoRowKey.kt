package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.VideoListItem

// Key lambda for the video list, where each LazyColumn row holds a list of VideoListItems.
@Suppress("ClassNaming")
class VideoRowKey(
    private val key: (List<VideoListItem>) -> Any,
    private val items: List<List<VideoListItem>>,
) : (Int) -> Any {
    /**
     * The key comes from the whole row list, not from a single video.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
