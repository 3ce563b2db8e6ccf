/*
 * Shows a small 16dp green spinner while a search is running and nothing otherwise, for use as a
 * text field's trailing icon.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cc.cd.futbolizinda.ui.theme.PrimaryGreen

/**
 * The trailing "searching" indicator, shown only while [searching] is true.
 */
@Composable
internal fun SearchingIndicator(searching: State<Boolean>) {
    // Reading searching.value here makes the indicator recompose when the state flips.
    if (searching.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            strokeWidth = 2.dp,
            color = PrimaryGreen,
        )
    }
}
