/*
 * Shows the football matches for one selected date, with an optional section of matches from extra
 * leagues. MatchesScreen reads four flows from MatchesViewModel: the selected date, the main
 * result, the refreshing flag and the extra-leagues state. Every date change from the picker, the
 * arrows or the tabs, every refresh and the extra toggle goes back to the view model, and the
 * screen redraws from whatever the flows emit next. The main result picks a loading, error or
 * success view. The success view lists the grouped matches and then the extra-leagues block.
 * DateTab draws each day pill.
 */
package cc.cd.futbolizinda.ui.screens

import android.app.DatePickerDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.AppTime
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.components.ErrorBox
import cc.cd.futbolizinda.ui.components.ExtraLeaguesButton
import cc.cd.futbolizinda.ui.components.HeaderAction
import cc.cd.futbolizinda.ui.components.LoadingBox
import cc.cd.futbolizinda.ui.components.MainTopBar
import cc.cd.futbolizinda.ui.components.groupedMatches
import cc.cd.futbolizinda.ui.theme.bgLight
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.cardLight
import cc.cd.futbolizinda.ui.theme.dangerRed
import cc.cd.futbolizinda.ui.theme.highlight
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textGray
import cc.cd.futbolizinda.ui.theme.textLight
import java.time.LocalDate

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MatchesScreen(onMatchClick: (String) -> Unit) {
    // The view model comes from the factory returned by rememberAppFactory. The screen keeps no
    // state of its own and only renders the flows collected below.
    val vm: MatchesViewModel = viewModel(factory = rememberAppFactory())
    val date by vm.selectedDate.collectAsState()
    val state by vm.state.collectAsState()
    val refreshing by vm.refreshing.collectAsState()
    val extra by vm.extra.collectAsState()
    val context = LocalContext.current
    // Today is read again on every recomposition and anchors the three quick tabs. The tabs
    // therefore stay relative to the current day, not to the selected date.
    val today = AppTime.today()

    Scaffold(
        topBar = {
            // Интихоби сана тавассути диалоги тақвим.
            MainTopBar(
                title = "Бозиҳо",
                titleIcon = Icons.Default.CalendarMonth,
                extra = {
                    HeaderAction(Icons.Default.CalendarMonth, "Интихоби сана") {
                        // The Android picker counts months from zero, while LocalDate counts from
                        // one, hence the minus one going in and the plus one coming back. Month 3
                        // opens the picker at index 2, and a picked index 2 becomes month 3 again.
                        // The dialog opens on the currently selected date.
                        DatePickerDialog(
                            context,
                            { _, y, m, d -> vm.setDate(LocalDate.of(y, m + 1, d)) },
                            date.year,
                            date.monthValue - 1,
                            date.dayOfMonth,
                        ).show()
                    }
                },
            )
        },
        containerColor = bgLight,
        contentWindowInsets = WindowInsets(0),
    ) { inner ->
        Column(modifier = Modifier.padding(inner).fillMaxSize()) {
            // Рӯзҳои "Дирӯз/Имрӯз/Фардо" бо стрелкаҳо нисбат ба имрӯз (AppTime).
            Row(
                modifier = Modifier.fillMaxWidth().background(cardLight)
                    .padding(start = 8.dp, end = 8.dp, top = 6.dp, bottom = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The arrows call shiftDay with minus or plus one, while the tabs set a fixed
                // offset from today. Once the date is more than a day away from today, no tab is
                // highlighted.
                IconButton(onClick = { vm.shiftDay(-1) }) { Icon(Icons.Default.ChevronLeft, null, tint = textGray) }
                // A tab is highlighted only when the selected date equals its offset from today.
                // The equal weights give the three tabs the same width.
                DateTab("Дирӯз", date == today.minusDays(1), Modifier.weight(1f)) { vm.setDate(today.minusDays(1)) }
                Spacer(Modifier.width(6.dp))
                DateTab("Имрӯз", date == today, Modifier.weight(1f)) { vm.setDate(today) }
                Spacer(Modifier.width(6.dp))
                DateTab("Фардо", date == today.plusDays(1), Modifier.weight(1f)) { vm.setDate(today.plusDays(1)) }
                IconButton(onClick = { vm.shiftDay(1) }) { Icon(Icons.Default.ChevronRight, null, tint = textGray) }
            }
            // Shows the selected date as a zero-padded day and month followed by the year, so day
            // 5 of month 3 renders as 05/03/ plus the year.
            Text(
                text = "%02d/%02d/%d".format(date.dayOfMonth, date.monthValue, date.year),
                modifier = Modifier.fillMaxWidth().background(cardLight).padding(bottom = 8.dp),
                textAlign = TextAlign.Center, fontWeight = FontWeight.SemiBold, fontSize = 12.sp, color = textLight,
            )

            // The refresh box wraps every state, so pulling down also works from the loading and
            // error views. Both the pull and a click on the error box call the same refresh.
            PullToRefreshBox(
                isRefreshing = refreshing,
                onRefresh = vm::refresh,
                modifier = Modifier.fillMaxSize().clipToBounds(),
            ) {
                // Binding the delegated state to s lets the when branches smart-cast it, which a
                // delegated property alone does not allow.
                when (val s = state) {
                    is ApiResult.Loading -> LoadingBox()
                    is ApiResult.Error -> ErrorBox(s.message, onClick = vm::refresh)
                    is ApiResult.Success -> {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
                        ) {
                            // An empty success result gets a single placeholder item instead of
                            // groups. The extra-leagues block below follows in both cases.
                            if (s.data.isEmpty()) {
                                item {
                                    Text(
                                        "Имрӯз бозие нест",
                                        modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
                                        textAlign = TextAlign.Center, color = textGray, fontSize = 13.sp,
                                    )
                                }
                            } else {
                                groupedMatches(s.data, "m", onMatchClick)
                            }
                            // Тугмаи лигаҳои иловагӣ.
                            item {
                                // The button receives the current visible and loading flags and
                                // toggles through the view model. The extra matches are listed
                                // only while visible is set.
                                ExtraLeaguesButton(
                                    extra.visible, extra.loading, vm::toggleExtra,
                                    Modifier.padding(top = 20.dp, bottom = 8.dp),
                                )
                            }
                            // An extra-leagues error shows as a red line even while the section is
                            // hidden, because it is checked before visibility.
                            extra.error?.let { item { Text(it, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center, color = dangerRed, fontSize = 12.sp) } }
                            // When the section is visible, an empty upcoming list shows a
                            // not-found message. Otherwise the matches are grouped like the main
                            // list, but with the key string x instead of m and the trailing true
                            // flag.
                            if (extra.visible) {
                                if (extra.upcoming.isEmpty()) {
                                    item { Text("Дигар лигаҳоро наёфтем.", modifier = Modifier.fillMaxWidth().padding(16.dp), textAlign = TextAlign.Center, color = textGray, fontSize = 12.sp) }
                                } else groupedMatches(extra.upcoming, "x", onMatchClick, true)
                            }
                            // A fixed trailing spacer leaves 110 dp of empty room below the last
                            // item.
                            item { Spacer(Modifier.height(110.dp)) }
                        }
                    }
                }
            }
        }
    }
}

/** Рӯзро интихоб кардани сеҷяя — пилюлаҳои зебоии гирд. */
@Composable
private fun DateTab(text: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Clipping before the background and the click makes both the fill and the touch feedback
    // follow the rounded corners. The caller's modifier comes first, so its weight sizes the whole
    // pill.
    Box(
        modifier = modifier.clip(RoundedCornerShape(10.dp))
            .background(if (selected) brandGreen else highlight)
            .clickable(onClick = onClick).padding(vertical = 9.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label turns white on the green selected fill and uses the dark text color otherwise.
        Text(text, color = if (selected) Color.White else textDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}
