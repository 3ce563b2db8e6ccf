package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cc.cd.futbolizinda.ui.components.EmptyBox
import kotlin.Unit
import kotlin.jvm.functions.Function3

/**
 * Lazy-list item body for the empty state; reading error.value inside composition makes it update
 * when the error changes.
 */
internal class NewsListEmptyItem(
  private val error: State<String?>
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
        traceEventStart(-1019584055,p2,-1,"cc.cd.futbolizinda.ui.screens.NewsListScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (NewsScreens.kt:92)")
      }
      // A non-null error is shown as is; a null error falls back to the fixed text, so the box
      // never gets null.
      EmptyBox(error.value?:"Ягон хабар ёфт нашуд", modifier = Modifier.padding(top = 20.dp), p1, 48, 0)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
