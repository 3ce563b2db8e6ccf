/*
 * Draws the videos list's search bar, which holds a text field bound to the caller's input state,
 * followed by search and filter square buttons. Typing only changes input. A query runs when the
 * keyboard search action or the search button calls viewModel.apply with the current text and the
 * selected filter set. All state is owned by the caller and shared through MutableState and State.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import cc.cd.futbolizinda.ui.theme.cardLight

// Search field with search and filter buttons at the top of the videos list.
@Composable
internal fun LazyItemScope.VideosSearchRow(
    focus: FocusManager,
    viewModel: VideosListViewModel,
    input: MutableState<String>,
    selected: State<Set<String>>,
    showFilter: MutableState<Boolean>
) {
    // Clipping comes before background so the card color gets the 14dp rounded corners, and
    // padding comes after it so the contents sit inside the colored area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(cardLight)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        OutlinedTextField(
            value = input.value,
            onValueChange = { input.value = it },
            modifier = Modifier.weight(1f),
            placeholder = { Text("Италин") },
            trailingIcon = {
                if (input.value.isNotEmpty()) {
                    // Clearing empties the field and reapplies at once with an empty query, so the
                    // list drops the old search without another tap, while the selected filters
                    // are kept.
                    IconButton(onClick = {
                        input.value = ""
                        viewModel.apply("", selected.value)  // Издөөнү тазалайт
                    })
                    {
                        Icon(
                            imageVector = Icons.Default.Clear,
                            contentDescription = "Тазалоо",
                            tint = Color.Red
                        )
                    }

                }
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(
                onSearch = {
                    focus.clearFocus()
                    viewModel.apply(input.value, selected.value)
                }
            ),
            shape = RoundedCornerShape(12.dp),
        )

        Spacer(Modifier.width(6.dp))

        // Does the same as the keyboard search action: it takes focus off the field, then applies
        // the typed text together with the current filters.
        SquareButton(
            icon = Icons.Default.Search,
            contentDescription = "Ҷустуҷӯ",
            active = false,
            onClick = {
                focus.clearFocus()
                viewModel.apply(input.value, selected.value)
            },
        )

        Spacer(Modifier.width(6.dp))

        // The button is shown active while at least one filter is selected, so an empty set shows
        // it inactive. Tapping it only sets showFilter, leaving the filter UI and applying to the
        // caller.
        SquareButton(
            icon = Icons.Default.FilterList,
            contentDescription = "Филтр",
            active = selected.value.isNotEmpty(),
            onClick = { showFilter.value = true },
        )
    }
}
