/*
 * Supplies a lazy-list item that calls InfoSection with a fixed title, the CheckCircle icon and
 * the five-bullet column from EaseOfUseContent.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable

internal val EaseOfUseItem: @Composable LazyItemScope.() -> Unit = { InfoSection("Истифодаи осон барои ҳар мухлис", Icons.Default.CheckCircle, EaseOfUseContent) }
