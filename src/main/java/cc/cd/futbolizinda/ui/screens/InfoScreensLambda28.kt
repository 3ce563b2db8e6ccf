/*
 * Supplies a lazy-list item that calls InfoSection with a fixed title, the CheckCircle icon and
 * the five-bullet column from InfoScreensLambda27.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable

object InfoScreensLambda28 {
    val content: @Composable LazyItemScope.() -> Unit = { InfoSection("Истифодаи осон барои ҳар мухлис", Icons.Default.CheckCircle, InfoScreensLambda27.content) }
}
