/*
 * Returns a lazy-list item lambda that reads both State objects during composition, so the header
 * text updates whenever the query or the selection changes.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.ui.theme.textLight

/** List header showing the active search query and how many categories are selected. */
internal fun FilterSummaryItem(
    query: androidx.compose.runtime.State<String>,
    selected: androidx.compose.runtime.State<Set<String>>,
): @Composable LazyItemScope.() -> Unit = {
    val parts = buildString {
        // The two trailing spaces separate the query part from the category count when both are
        // present; if neither is present, the text is empty but still takes its padding.
        if (query.value.isNotEmpty()) append("""Ҷустуҷӯ: «${query.value}»  """)
        if (selected.value.isNotEmpty()) append("""Категорияҳо: ${selected.value.size}""")
    }
    androidx.compose.material3.Text(
        parts,
        modifier = androidx.compose.ui.Modifier
            .padding(start = 4.dp, top = 8.dp),
        color = textLight, fontSize = 12.sp,
    )
}
