/*
 * Wraps the shared NewsListRow in a full-width rounded card and passes the item's slug to the
 * caller when it is tapped.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import cc.cd.futbolizinda.network.dto.NewsListItem
import cc.cd.futbolizinda.ui.theme.CardLight

/** One news row as its own rounded card; a tap opens the article by its slug. */
@Composable
internal fun NewsItem(item: NewsListItem, onNewsClick: (String) -> Unit) {
    // Padding comes before clip and background, so the 8dp gap sits outside the card and is not
    // filled.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(CardLight),
    ) {
        NewsListRow(item = item, onClick = { onNewsClick(item.slug) })
    }
}
