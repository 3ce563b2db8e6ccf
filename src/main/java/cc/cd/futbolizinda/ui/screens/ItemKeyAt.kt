package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.VideoListItem

/** Key of the row at an index: the given `key` function applied to the item at that index. */
internal val ItemKeyAt: ((VideoListItem) -> Any, List<VideoListItem>) -> (Int) -> Any =
    { key, items -> { index -> key(items[index]) } }
