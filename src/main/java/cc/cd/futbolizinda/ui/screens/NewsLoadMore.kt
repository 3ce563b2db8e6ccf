package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.network.dto.NewsListItem
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextLight

/** The list's last row: loads the next page while more remain, else says the end is reached. */
@Composable
internal fun NewsLoadMore(
    vm: NewsListViewModel,
    hasMore: State<Boolean>,
    items: State<List<NewsListItem>>,
    query: State<String>,
    selected: State<Set<String>>,
) {
    if (hasMore.value) {
        // Keyed on item count, query and selection: a grown list, a new search or a changed filter
        // restarts the effect, calling loadMore again while this footer is composed.
        LaunchedEffect(items.value.size, query.value, selected.value) { vm.loadMore() }
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = PrimaryGreen, strokeWidth = 2.dp)
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = "Маълумот бор шуда истодааст...", color = TextLight, fontSize = 12.sp)
        }
    } else if (items.value.isNotEmpty()) {
        // With nothing more to load, the end-of-list text appears only when there are items.
        Text(
            text = "Шумо ҳамаи хабарҳоро дидед",
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            color = TextLight,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
    }
}
