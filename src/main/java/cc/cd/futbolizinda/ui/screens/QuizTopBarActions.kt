/*
 * Adds one header action to a row, showing the EmojiEvents icon labelled "ТОП" that calls onTop
 * when tapped.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.runtime.Composable
import cc.cd.futbolizinda.ui.components.HeaderAction

@Composable
fun RowScope.QuizTopBarActions(onTop: () -> Unit) {
    HeaderAction(Icons.Default.EmojiEvents, "ТОП", onTop)
}
