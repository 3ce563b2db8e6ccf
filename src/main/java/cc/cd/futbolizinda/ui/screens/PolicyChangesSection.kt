/*
 * Wraps PolicyPara in an InfoSection titled "Changes to this policy" with the Description icon,
 * for use inside a lazy list item.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.PolicyChangesSection() = InfoSection(
    title   = "Тағйири ин сиёсат",
    icon    = Icons.Default.Description,
    content = { PolicyPara() }
)
