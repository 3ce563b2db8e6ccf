/*
 * Maps a list index to the content type of the video row at that index.
 */
package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.VideoListItem

@Suppress("ClassNaming")
class VideoRowContentType(
    private val contentType: (List<VideoListItem>) -> Any?,
    private val items: List<List<VideoListItem>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
