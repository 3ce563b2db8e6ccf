/*
 * Fills a login button's row with either a small spinner or the text label, chosen by the busy
 * state.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Action button content with spinner. */
@Composable
internal fun RowScope.LoginButtonContent(busy: State<Boolean>) {
    // Reading busy.value during composition makes this content recompose whenever the state
    // changes.
    if (busy.value) {
        // The 18dp size keeps the spinner about the size of the text it replaces.
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
    } else {
        Text("Ворид шудан")
    }
}
