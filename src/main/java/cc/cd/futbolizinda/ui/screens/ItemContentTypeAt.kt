package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.VideoListItem

/** Content type of the row at an index: the given `contentType` function applied to the item at that index. */
internal val ItemContentTypeAt: ((VideoListItem) -> Any?, List<VideoListItem>) -> (Int) -> Any? =
    { contentType, items -> { index -> contentType(items[index]) } }
