/*
 * Lays out icon-label feature pairs as a two-column grid: each pair of features gets its own
 * full-width row, and the tiles in a row share its width equally.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.AboutFeatureRows(features: List<Pair<ImageVector, String>>) {
    // chunked(2) splits five features into rows of 2, 2 and 1, and an empty list draws no rows.
    features.chunked(2).forEach { rowItems ->
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Weight 1f on each tile splits the row evenly between them.
            rowItems.forEach { (icon, label) -> FeatureTile(icon, label, Modifier.weight(1f)) }
            // A lone tile in the last row keeps half the width
            if (rowItems.size == 1) { Spacer(Modifier.weight(1f)) }
        }
    }
}
