package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.ui.components.EmptyBox
import cc.cd.futbolizinda.ui.components.ErrorBox
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.TextDark

// Pieces of HomeScreenBoxContent (the home tab laid out as one list).

/** The space between the two video tiles of a row. */
internal val GridTileGap = 8.dp

/** The live section's header with the number of live matches; a tap opens the live list. */
@Composable
internal fun LiveInlineHeader(onClick: () -> Unit, count: Int) =
    HomeSectionHeader(if (count > 0) "Зинда · $count" else "Зинда", onClick)

/** A section's title with a link at the right, in [rightValueColor]. */
@Composable
internal fun SectionHeader(title: String, rightLabel: String, rightValueColor: Color, onRightClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 12.dp, end = 8.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            title,
            modifier = Modifier.weight(1f),
            fontSize = 16.sp,
            fontWeight = FontWeight.ExtraBold,
            color = TextDark,
        )
        TextButton(onClick = onRightClick) {
            Text(rightLabel, color = rightValueColor, fontWeight = FontWeight.Bold, fontSize = 13.sp)
        }
    }
}

/** A row in place of an empty or failed section; with [onRetry] it offers to load again. */
@Composable
internal fun EmptyStateRow(text: String, onRetry: (() -> Unit)? = null) =
    if (onRetry == null) EmptyBox(text) else ErrorBox(text, onRetry)

/** A full-width text button under a section that opens the whole list. */
@Composable
internal fun ExpandableSectionButton(text: String, onClick: () -> Unit) {
    TextButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Text(text, color = BrandGreen, fontWeight = FontWeight.Bold, fontSize = 13.sp)
    }
}
