/*
 * Returns a lazy-list footer lambda that reads its State arguments during composition, so it
 * switches between a loading row and an end message as hasMore and items change. Paging is driven
 * from composition: while the footer is composed and more data exists, it asks the view model for
 * another page. When no more pages exist and the list is empty, it shows nothing.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.ui.theme.primaryGreen
import cc.cd.futbolizinda.ui.theme.textLight

/**
 * List footer: while more videos are available it requests the next page and shows a progress row,
 * otherwise it tells the user that all videos have been shown.
 */
internal fun LoadMoreItem(
    vm: VideosListViewModel,
    hasMore: androidx.compose.runtime.State<Boolean>,
    items: androidx.compose.runtime.State<List<cc.cd.futbolizinda.network.dto.VideoListItem>>,
    query: androidx.compose.runtime.State<String>,
    selected: androidx.compose.runtime.State<Set<String>>,
): @Composable LazyItemScope.() -> Unit = {
    if (hasMore.value) {
        // Used only as an effect key, so each change in the item count restarts the request.
        val size = items.value.size
        // Requests the next page again whenever the list size, query or category selection changes.
        val q = query.value; val s = selected.value
        // If loadMore leaves the size, query and selection unchanged, the effect does not run
        // again, so a stalled or failed load is not retried here until one of those keys changes.
        LaunchedEffect(size, q, s) { vm.loadMore() }
        Row(
            Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(Modifier.size(18.dp), color = primaryGreen, strokeWidth = 2.dp)
            Spacer(Modifier.width(8.dp))
            Text("Маълумот бор шуда истодааст...", color = textLight, fontSize = 12.sp)
        }
    } else if (items.value.isNotEmpty()) {
        // Shown only once at least one item has loaded, so an empty result leaves the footer
        // blank.
        Text(
            "Шумо ҳамаи видеоҳоро дидед", Modifier.fillMaxWidth().padding(16.dp),
            color = textLight, fontSize = 12.sp, textAlign = TextAlign.Center,
        )
    }
}
