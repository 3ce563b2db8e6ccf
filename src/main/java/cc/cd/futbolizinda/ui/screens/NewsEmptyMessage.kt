package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cc.cd.futbolizinda.ui.components.EmptyBox

/**
 * The list's empty state; reading error.value inside composition makes it update when the error
 * changes. A null error falls back to the fixed text, so the box never gets null.
 */
@Composable
internal fun NewsEmptyMessage(error: State<String?>) {
    EmptyBox(error.value ?: "Ягон хабар ёфт нашуд", modifier = Modifier.padding(top = 20.dp))
}
