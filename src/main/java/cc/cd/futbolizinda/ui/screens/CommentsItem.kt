/*
 * Shows the comments section for one video as a lazy list item, using "video" as the type and the
 * video id converted to a string, with fixed padding.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cc.cd.futbolizinda.network.dto.VideoDetail

@Composable
internal fun LazyItemScope.CommentsItem(detail: VideoDetail) {
    CommentsSection("video", detail.id.toString(), modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp))
}
