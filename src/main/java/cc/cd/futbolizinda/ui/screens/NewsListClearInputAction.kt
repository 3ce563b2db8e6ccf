/*
 * Supplies the search field's trailing clear button as a composable function object. It shows only
 * while the typed text is non-empty. Tapping it empties the text and calls apply with an empty
 * query and the currently selected categories.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class NewsListClearInputAction(
    private val input: MutableState<String>,
    private val model: NewsListViewModel,
    private val selected: State<Set<String>>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // When the text is empty nothing is drawn, so the trailing slot stays blank until the user
        // types again.
        if (input.value.isNotEmpty()) {
            IconButton(
                onClick = {
                    input.value = ""
                    model.apply("", selected.value)
                }
            ) {
                Icon(Icons.Default.Close, contentDescription = "Тоза кардан", modifier = Modifier.size(18.dp))
            }
        }
    }
}
