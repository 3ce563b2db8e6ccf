/*
 * Supplies a lazy-list item that calls InfoSection with a fixed title, the Public icon and
 * InfoScreensLambda25's column content.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Public
import androidx.compose.runtime.Composable

object InfoScreensLambda26 {
    val content: @Composable LazyItemScope.() -> Unit = { InfoSection("Лигаҳо ва мусобиқаҳои дастрас", Icons.Default.Public, InfoScreensLambda25.content) }
}
