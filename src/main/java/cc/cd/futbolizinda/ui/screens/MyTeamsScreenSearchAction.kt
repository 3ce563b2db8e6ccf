/*
 * Adds a header button with a plus icon that calls onSearch when pressed; it must be placed inside
 * a Row.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable

import cc.cd.futbolizinda.ui.components.HeaderAction

@Composable
fun RowScope.MyTeamsScreenSearchAction(onSearch: () -> Unit) {
    HeaderAction(Icons.Default.Add, "Илова кардан", onSearch)
}
