/*
 * Shows the given features as tile rows inside an info section headed by fixed text and a star
 * icon, for use as a lazy list item.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

@Composable
fun LazyItemScope.AboutScreenFeaturesItem(features: List<Pair<ImageVector, String>>) {
    InfoSection("Дар барнома чӣ ёфта метавонед?", Icons.Default.Star) {
        AboutFeatureRows(features)
    }
}
