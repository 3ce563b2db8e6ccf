/*
 * Wraps ChildCarePara in an InfoSection titled "Children" with the ChildCare icon. The
 * LazyItemScope receiver means it can only be called inside a lazy list item.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChildCare
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ChildCareSection() = InfoSection(
    title   = "Кӯдакон",
    icon    = Icons.Default.ChildCare,
    content = { ChildCarePara() }
)
