package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import cc.cd.futbolizinda.network.dto.NewsListItem
import cc.cd.futbolizinda.ui.theme.getBorderLight
import cc.cd.futbolizinda.ui.theme.getCardLight
import kotlin.Unit
import kotlin.jvm.functions.Function4

internal class NewsListItemContent(
  private val items: State<List<NewsListItem>>,
  private val onNewsClick: (String) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override fun invoke(
    p0: LazyItemScope,
    p1: Int,
    p2: Composer,
    p3: Int
  ) {
    var localP3 = p3
    // Record whether the item index changed since the last composition
    if ((p3 and 0x30) == 0) {
      localP3 = localP3 or (if (p2.changed(p1)) 0x20 else 0x10)
    }
    // Skips only when the index is reported unchanged and the composer permits it; any change
    // re-emits the row.
    if ((localP3 and 0x91) == 0x90 && p2.skipping) {
      p2.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(1446133787,localP3,-1,"cc.cd.futbolizinda.ui.screens.NewsListScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (NewsScreens.kt:96)")
      }
      // p1 must be a valid index into items.value; a list that shrinks without the item count
      // updating would throw here.
      val item = items.value[p1]
      val isFirst = p1 == 0
      // First row rounds only its top corners and last row only its bottom ones, so consecutive
      // rows read as one card; a single-item list rounds all four.
      val isLast = p1 == items.value.lastIndex
      Column(
        modifier = Modifier
          .fillMaxWidth()
          .clip(
            RoundedCornerShape(
              topStart = if (isFirst) 14.dp else 0.dp,
              topEnd = if (isFirst) 14.dp else 0.dp,
              bottomEnd = if (isLast) 14.dp else 0.dp,
              bottomStart = if (isLast) 14.dp else 0.dp,
            )
          )
          .background(getCardLight(p2, 0)),
        content = {
          NewsListRow(
            item = item,
            onClick = {onNewsClick.invoke(item.slug)},
            p2,
            0
          )
          if (!isLast) {
            // Every row except the last gets an inset divider, so no line sits against the rounded
            // bottom edge.
            HorizontalDivider(
              modifier = Modifier.padding(horizontal = 14.dp),
              thickness = 0.5.dp,
              color = getBorderLight(p2, 0)
            )
          }
        }
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
