package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import cc.cd.futbolizinda.network.dto.TvChannel
import cc.cd.futbolizinda.ui.theme.BorderLight
import cc.cd.futbolizinda.ui.theme.CardLight

/**
 * Lazy item representing a list of channel rows to render. Use inside a
 * [LazyListScope] as a single item — internally renders all rows as a
 * Column (not nested LazyColumn) so it inherits the parent's scrolling.
 */
class ChannelList(
    private val list: List<TvChannel>,
    private val locked: Boolean,
    private val onLogin: () -> Unit,
    private val onChannelClick: (slug: String, name: String) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The clip comes before the background so the card colour is painted inside the 14dp
        // rounded corners.
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(CardLight)
        ) {
            // When locked, every row sends its click to onLogin instead; a null slug is passed on
            // as an empty string.
            list.forEachIndexed { idx, ch ->
                ChannelRow(ch, locked, { if (locked) onLogin() else onChannelClick(ch.slug ?: "", ch.name) })
                // Dividers go only between rows, with none after the last.
                if (idx < list.lastIndex) HorizontalDivider(color = BorderLight)
            }
        }
    }
}
