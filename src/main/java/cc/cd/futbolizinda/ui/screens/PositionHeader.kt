/*
 * Renders the heading for one position group in the squad list, turning the raw position key into
 * its display label through positionLabel.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun PositionHeader(pos: String) {
  Text(positionLabel(pos), Modifier.padding(top = 8.dp, bottom = 4.dp), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
}
