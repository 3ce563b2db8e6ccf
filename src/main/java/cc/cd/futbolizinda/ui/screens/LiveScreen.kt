/*
 * Shows the live and upcoming match lists held by LiveViewModel. It collects three flows from the
 * view model: the main result, the refreshing flag and the extra-leagues section state. The main
 * result picks a loading, error or list view. The list shows primary live matches, then today's
 * upcoming matches, then a toggle and the optional extra-leagues matches. The top-bar action, the
 * pull gesture and the error box's retry all call the same vm.refresh. SectionTitle and
 * NoMatchesCard are shared building blocks for the list.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.components.ErrorBox
import cc.cd.futbolizinda.ui.components.ExtraLeaguesButton
import cc.cd.futbolizinda.ui.components.HeaderAction
import cc.cd.futbolizinda.ui.components.LoadingBox
import cc.cd.futbolizinda.ui.components.MainTopBar
import cc.cd.futbolizinda.ui.components.groupedMatches
import cc.cd.futbolizinda.ui.theme.BgLight
import cc.cd.futbolizinda.ui.theme.CardLight
import cc.cd.futbolizinda.ui.theme.DangerRed
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextLight

/** Live and upcoming matches, with an optional extra-leagues section. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LiveScreen(onMatchClick: (String) -> Unit) {
    // The view model comes from the factory that rememberAppFactory supplies and is kept by the
    // enclosing ViewModelStoreOwner, so recomposition reuses one instance instead of reloading.
    val vm: LiveViewModel = viewModel(factory = rememberAppFactory())
    // Each collectAsState subscribes while the screen is composed; any emission on state,
    // refreshing or extra recomposes the parts that read it.
    val state by vm.state.collectAsState()
    val refreshing by vm.refreshing.collectAsState()
    val extra by vm.extra.collectAsState()
    // WindowInsets(0) stops the Scaffold from adding system-bar insets, so the inner padding comes
    // only from the top bar.
    Scaffold(
        topBar = { MainTopBar("Бозиҳои зинда", Icons.Default.FiberManualRecord) { HeaderAction(Icons.Default.Refresh, "Нав кардан", vm::refresh) } },
        containerColor = BgLight,
        contentWindowInsets = WindowInsets(0),
    ) { inner ->
        PullToRefreshBox(refreshing, vm::refresh, modifier = Modifier.padding(inner).fillMaxSize().clipToBounds()) {
            // The delegated state is copied into a local val because Kotlin cannot smart-cast a
            // delegated property, and the Success branch needs s.data.
            when (val s = state) {
                is ApiResult.Loading -> LoadingBox()
                is ApiResult.Error -> ErrorBox(s.message, vm::refresh)
                is ApiResult.Success -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                ) {
                    // An empty primary live list shows a single placeholder card in place of any
                    // match groups.
                    if (s.data.live.isEmpty()) item { NoMatchesCard("Худо матчи зинда") }
                    else groupedMatches(s.data.live, "live", onMatchClick)

                    // This title is always added, even with no upcoming matches; an empty list
                    // gives a count of 0 above the placeholder.
                    item {
                        SectionTitle(
                            "Бозиҳои оянда имрӯз",
                            "${s.data.upcoming.size} бозӣ",
                        )
                    }
                    // Upcoming groups pass showStartTime = true, while the live groups above leave
                    // it at its default.
                    if (s.data.upcoming.isEmpty()) item { NoMatchesCard("Сатри матчҳо холӣ аст") }
                    else groupedMatches(s.data.upcoming, "up", onMatchClick, showStartTime = true)

                    // Toggle for the extra leagues section.
                    item { ExtraLeaguesButton(extra.visible, extra.loading, vm::toggleExtra, Modifier.padding(top = 20.dp, bottom = 8.dp)) }
                    // A toggle error is rendered whether or not the section is visible, so a
                    // failed load stays on screen after the section is closed.
                    extra.error?.let { item { Text(it, fontSize = 12.sp, color = DangerRed, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth()) } }
                    if (extra.visible) {
                        // When both extra lists are empty, one combined card replaces the two
                        // per-list cards.
                        if (extra.live.isEmpty() && extra.upcoming.isEmpty()) {
                            item { NoMatchesCard("Дигар лигаҳо ба зудӣ илова мешаванд") }
                        } else {
                            // Each groupedMatches call gets its own prefix string; the four used
                            // here are all distinct.
                            if (extra.live.isEmpty()) item { NoMatchesCard("Худо матчи зинда") }
                            else groupedMatches(extra.live, "xlive", onMatchClick)
                            // Unlike the primary section, the extra upcoming title and list are
                            // skipped entirely when empty, with no placeholder.
                            if (extra.upcoming.isNotEmpty()) {
                                item { SectionTitle("Бозиҳои баъдии имрӯз (лигаҳои иловагӣ)", "${extra.upcoming.size} бозӣ") }
                                groupedMatches(extra.upcoming, "xup", onMatchClick, showStartTime = true)
                            }
                        }
                    }
                    // A fixed bottom spacer is always the last list item, in every Success layout.
                    item { Spacer(Modifier.height(16.dp)) }
                }
            }
        }
    }
}

/**
 * Renders a clock icon and a bold title, with an optional grey subtitle that is left out when
 * null.
 */
@Composable
fun SectionTitle(title: String, subtitle: String? = null) {
    Row(Modifier.fillMaxWidth().padding(top = 18.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.Schedule, null, Modifier.size(18.dp), PrimaryGreen)
        Spacer(Modifier.width(6.dp))
        // weight(1f) makes the title take the leftover width, which pushes the subtitle to the
        // row's end.
        Text(title, Modifier.weight(1f), TextDark, 15.sp, fontWeight = FontWeight.ExtraBold)
        subtitle?.let { Text(it, color = TextLight, fontSize = 12.sp) }
    }
}

/**
 * Renders a rounded placeholder card with a ball icon above a centred grey message.
 */
@Composable
fun NoMatchesCard(message: String) {
    // Modifier order matters: the first padding is the outer margin, clip shapes the background,
    // and the last padding spaces the content inside the card.
    Column(
        Modifier.fillMaxWidth().padding(vertical = 6.dp).clip(RoundedCornerShape(12.dp))
            .background(CardLight).padding(horizontal = 16.dp, vertical = 26.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Default.SportsSoccer, null, Modifier.size(34.dp), TextLight)
        Spacer(Modifier.height(8.dp))
        Text(message, color = TextLight, fontSize = 13.sp, textAlign = TextAlign.Center)
    }
}
