/*
 * Draws the news list's search row and a summary line beneath it. Typing only edits the input
 * state. The query reaches the model only when apply is called from the keyboard search action or
 * the search button, and each clears focus first. The filter button only sets showFilter, and the
 * summary reads the applied query rather than the typed input.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.ui.theme.cardLight
import cc.cd.futbolizinda.ui.theme.textLight

@Composable
internal fun NewsSearchBar(
    focusManager: FocusManager,
    model: NewsListViewModel,
    input: MutableState<String>,
    selected: State<Set<String>>,
    showFilter: MutableState<Boolean>,
    query: State<String>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(cardLight)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // onValueChange writes only to input, so the list is not filtered again on each keystroke.
        OutlinedTextField(
            value = input.value,
            onValueChange = { input.value = it },
            modifier = Modifier.weight(1f),
            singleLine = true,
            placeholder = { Text("Ҷустуҷӯ...") },
            trailingIcon = NewsListClearInputAction(input, model, selected),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = {
                focusManager.clearFocus()
                model.apply(input.value, selected.value)
            }),
            shape = RoundedCornerShape(24.dp),
        )
        Spacer(Modifier.width(6.dp))
        // Repeats the keyboard search action: it clears focus, then applies the typed text with
        // the current selection.
        SquareButton(Icons.Default.Search, "Ҷустуҷӯ", false) {
            focusManager.clearFocus()
            model.apply(input.value, selected.value)
        }
        Spacer(Modifier.width(6.dp))
        // The third argument is true while any category is selected, which is the same condition
        // the summary below checks.
        SquareButton(Icons.Default.FilterList, "Филтр", selected.value.isNotEmpty()) {
            showFilter.value = true
        }
    }
    // Shown when an applied query or a category selection exists. For example, query "goal" with 2
    // categories gives "Ҷустуҷӯ: «goal»  Категорияҳо: 2".
    if (query.value.isNotEmpty() || selected.value.isNotEmpty()) {
        Text(
            text = buildString {
                if (query.value.isNotEmpty()) append("Ҷустуҷӯ: «${query.value}»  ")
                // Only the number of selected categories is shown, not their names.
                if (selected.value.isNotEmpty()) append("Категорияҳо: ${selected.value.size}")
            },
            color = textLight,
            fontSize = 12.sp,
            modifier = Modifier.padding(start = 4.dp, top = 8.dp),
        )
    }
    // This spacer sits outside the if, so the 10 dp gap stays whether or not the summary appears.
    Spacer(Modifier.height(10.dp))
}
