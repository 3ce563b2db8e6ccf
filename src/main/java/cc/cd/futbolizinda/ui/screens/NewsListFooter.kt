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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.network.dto.NewsListItem
import cc.cd.futbolizinda.ui.theme.getPrimaryGreen
import cc.cd.futbolizinda.ui.theme.getTextLight
import kotlinx.coroutines.CoroutineScope
import kotlin.Unit
import kotlin.jvm.functions.Function3

internal class NewsListFooter(
  private val vm: NewsListViewModel,
  private val hasMore: State<Boolean>,
  private val items: State<List<NewsListItem>>,
  private val query: State<String>,
  private val selected: State<Set<String>>
) : Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(
    p0: LazyItemScope,
    p1: Composer,
    p2: Int
  ) {
    // Skip when nothing changed and the composer allows skipping
    if ((p2 and 0x11) == 0x10 && p1.skipping) {
      p1.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(2042644077,p2,-1,"cc.cd.futbolizinda.ui.screens.NewsListScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (NewsScreens.kt:109)")
      }
      // Each of the three branches opens its own replace group with a distinct key, so switching
      // between them replaces content rather than reusing slots.
      if (hasMore.value) {
        p1.startReplaceGroup(-598898105)
        // The load-more block is remembered per view model instance
        p1.startReplaceGroup(811966249)
        val vmChanged = p1.changedInstance(vm)
        var loadMoreBlock = p1.rememberedValue()
        // The block is rebuilt when vm is a different instance, so loading never targets a stale
        // view model; the first composition sees Composer.Empty and creates it.
        if (vmChanged || loadMoreBlock === Composer.Empty) {
          val block: suspend CoroutineScope.() -> Unit = { vm.loadMore() }
          loadMoreBlock = block
          p1.updateRememberedValue(loadMoreBlock)
        }
        @Suppress("UNCHECKED_CAST")
        val loadMore = loadMoreBlock as suspend CoroutineScope.() -> Unit
        p1.endReplaceGroup()
        // Keyed on item count, query and selection: a grown list, a new search or a changed filter
        // cancels and restarts the effect, calling loadMore again while this footer is composed.
        LaunchedEffect(items.value.size,query.value,selected.value,loadMore,p1,0x0)
        Row(
          modifier = Modifier
            .fillMaxWidth()
            .padding(
              all = 16.dp
            ),
          horizontalArrangement = Arrangement.Center,
          verticalAlignment = Alignment.CenterVertically,
          content = {
            CircularProgressIndicator(
              modifier = Modifier.size(18.dp),
              color = getPrimaryGreen(p1, 0),
              strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
              text = "Маълумот бор шуда истодааст...",
              color = getTextLight(p1, 0),
              fontSize = 12.sp
            )
          }
        )
        p1.endReplaceGroup()
      } else {
        // With nothing more to load, the end-of-list text appears only when there are items.
        if (items.value.isNotEmpty()) {
          p1.startReplaceGroup(-598304269)
          Text(
            text = "Шумо ҳамаи хабарҳоро дидед",
            modifier = Modifier
              .fillMaxWidth()
              .padding(
                all = 16.dp
              ),
            color = getTextLight(p1, 0),
            fontSize = 12.sp,
            textAlign = TextAlign.Center
          )
          p1.endReplaceGroup()
        } else {
          // An empty list with nothing more to load renders nothing; the group is still opened to
          // keep the structure consistent.
          p1.startReplaceGroup(-598066902)
          p1.endReplaceGroup()
        }
      }
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
