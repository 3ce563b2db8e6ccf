/*
 * Shows a single match, driven by MatchDetailViewModel, whose state is an ApiResult covering
 * loading, error and success. Two effects keyed on the match id make sure the data is loaded and
 * run SilentRefreshLoop, and both restart when the id changes. A separate analysis flow feeds the
 * analysis tab. Tabs 0 to 2 go to MainTabContent, tab 3 to MoreTabContent and tab 4 to
 * H2hTabContent, all invoked with the current ColumnScope. MatchHeader and its small helpers draw
 * the top card. EventsContent, StatsContent and H2hContent are public renderers for events,
 * statistics and past meetings that take plain data.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.network.dto.Match
import cc.cd.futbolizinda.network.dto.MatchDetailResponse
import cc.cd.futbolizinda.network.dto.MatchStatistics
import cc.cd.futbolizinda.network.dto.TeamMatchStats
import cc.cd.futbolizinda.network.dto.toFlexDouble
import cc.cd.futbolizinda.ui.components.CrestImage
import cc.cd.futbolizinda.ui.components.EmptyBox
import cc.cd.futbolizinda.ui.components.ErrorBox
import cc.cd.futbolizinda.ui.components.LoadingBox
import cc.cd.futbolizinda.ui.components.MatchRow
import cc.cd.futbolizinda.ui.components.SubTopBar
import cc.cd.futbolizinda.ui.components.isLiveStatus
import cc.cd.futbolizinda.ui.components.statusLabel
import cc.cd.futbolizinda.ui.components.timeOnly
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.BgLight
import cc.cd.futbolizinda.ui.theme.CardLight
import cc.cd.futbolizinda.ui.theme.Highlight
import cc.cd.futbolizinda.ui.theme.LiveRed
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextLight

/**
 * The position of each label is the tab index used in the screen's when block; index 4 reaches
 * H2hTabContent through the else branch.
 */
private val matchTabs = listOf("Ҳодисаҳо", "Омор", "Таркибҳо", "Таҳлил", "Рӯ ба рӯ")

/**
 * One match: the header with score, status, referee and venue, the prediction poll, and the tabs
 * events, statistics, lineups, analysis and head-to-head. It refreshes silently every 45 seconds.
 */
@Composable
fun MatchDetailScreen(
    matchId: String,
    onBack: () -> Unit,
    onTeamClick: (String) -> Unit,
    onPlayerClick: (String) -> Unit,
    onManagerClick: (String) -> Unit,
    onMatchClick: (String) -> Unit,
    onRefereeClick: (String) -> Unit,
    onVenueClick: (String) -> Unit,
) {
    val vm: MatchDetailViewModel = viewModel(factory = rememberAppFactory())
    // Each LaunchedEffect is cancelled when the screen leaves composition. This one and the
    // refresh loop below restart together whenever matchId changes.
    LaunchedEffect(matchId) { vm.ensureLoaded(matchId) }
    LaunchedEffect(matchId) { SilentRefreshLoop(vm, matchId).run() }
    val state by vm.state.collectAsState()
    val analysis by vm.analysis.collectAsState()
    // Remembered without a key, so the chosen tab is kept when matchId changes while this screen
    // stays composed.
    val tab = remember { mutableStateOf(0) }
    Scaffold(
        topBar = { SubTopBar("Бозӣ", onBack, Icons.Default.SportsSoccer) },
        containerColor = BgLight,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { p ->
        Box(Modifier.padding(p).fillMaxSize()) {
            when (val r = state) {
                is ApiResult.Loading -> LoadingBox()
                is ApiResult.Error -> ErrorBox(r.message, { vm.refresh(matchId) })
                is ApiResult.Success -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp)) {
                    val d = r.data
                    val match = d.match
                    // Without a match object, the header and prediction card are skipped, but the
                    // tabs still render from the rest of the response.
                    if (match != null) {
                        MatchHeader(match, d, onTeamClick, onRefereeClick, onVenueClick)
                        Spacer(Modifier.height(10.dp))
                        PredictionCard(match)
                        Spacer(Modifier.height(10.dp))
                    }
                    // edgePadding of 0 lines the first tab up with the card edges above it.
                    ScrollableTabRow(selectedTabIndex = tab.value, containerColor = CardLight, edgePadding = 0.dp) {
                        matchTabs.forEachIndexed { i, label ->
                            Tab(selected = tab.value == i, onClick = { tab.value = i }, text = { Text(label) })
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                    // Analysis comes from its own flow, so it can still be null while the main
                    // response has already succeeded.
                    val a = analysis?.analysis
                    when (tab.value) {
                        // MainTabContent gets the tab State itself rather than the index, so the
                        // choice among tabs 0, 1 and 2 is made inside it.
                        0, 1, 2 -> MainTabContent(d, onPlayerClick, onManagerClick, tab)(this)
                        3 -> if (a != null) {
                            // The inner sub-tab state is remembered inside this branch. It is
                            // dropped when another tab is chosen and starts again at 0 on return.
                            // Missing team names become empty strings.
                            MoreTabContent(a, match?.homeTeam?.name.orEmpty(), match?.awayTeam?.name.orEmpty(), d, onMatchClick, remember { mutableStateOf(0) })(this)
                        } else EmptyBox("Таҳлил ҳоло нест")
                        else -> H2hTabContent(d, onMatchClick)(this)
                    }
                }
            }
        }
    }
}

/** Crests, names and score, the status, and the referee and venue chips. */
@Composable
private fun MatchHeader(
    m: Match,
    d: MatchDetailResponse,
    onTeamClick: (String) -> Unit,
    onRefereeClick: (String) -> Unit,
    onVenueClick: (String) -> Unit,
) {
    // A live status turns both the score and the status line red.
    val live = isLiveStatus(m.status)
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(CardLight).padding(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        m.competition?.name?.let { Text(it, color = TextLight, fontSize = 12.sp) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Both sides take weight 1f, so they get equal widths and the score stays centred
            // between them.
            HeaderTeam(m.homeTeam?.id, m.homeTeam?.name, m.homeTeam?.crest, onTeamClick, Modifier.weight(1f))
            val ft = m.score?.fullTime
            // The score shows only when a home goal count exists and the status is not SCHEDULED
            // or TIMED; otherwise the kickoff time shows. For example, status IN_PLAY with homeInt
            // 1 and awayInt null gives "1 : 0".
            Text(
                if (ft?.homeInt != null && m.status !in listOf("SCHEDULED", "TIMED")) "${ft.homeInt} : ${ft.awayInt ?: 0}" else timeOnly(m.utcDate),
                color = if (live) LiveRed else TextDark,
                fontSize = 26.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            HeaderTeam(m.awayTeam?.id, m.awayTeam?.name, m.awayTeam?.crest, onTeamClick, Modifier.weight(1f))
        }
        Text(statusLabel(m.status, m.minuteInt), color = if (live) LiveRed else TextLight, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each chip appears only when its object is present. A tap does nothing when the
            // object has no id.
            d.referee?.let { ref -> Chip("Ҳакам: ${ref.name.orEmpty()}") { ref.id?.let(onRefereeClick) } }
            d.venue?.let { v -> Chip("🏟 ${v.name.orEmpty()}") { v.id?.let(onVenueClick) } }
        }
    }
}

@Composable
private fun HeaderTeam(id: String?, name: String?, crest: String?, onTeamClick: (String) -> Unit, modifier: Modifier) {
    // Clipping comes before clickable, so the ripple follows the rounded corners. The area stays
    // tappable without an id, but the tap is then ignored.
    Column(
        modifier.clip(RoundedCornerShape(10.dp)).clickable { id?.let(onTeamClick) }.padding(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CrestImage(crest, 44)
        Text(name ?: "—", color = TextDark, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
    }
}

@Composable
private fun Chip(label: String, onClick: () -> Unit) {
    // Padding comes after clickable, so the whole padded pill responds to taps.
    Text(
        label,
        color = PrimaryGreen,
        fontSize = 12.sp,
        modifier = Modifier.clip(RoundedCornerShape(14.dp)).background(Highlight).clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 5.dp),
    )
}

/** The match's events in time order, the home side's on the left and the away side's on the right. */
@Composable
fun EventsContent(data: MatchDetailResponse) {
    // Returns early, so the empty box replaces the card rather than sitting inside it.
    if (data.events.isEmpty()) { EmptyBox("Ҳодисаҳо ҳоло нест"); return }
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(CardLight).padding(10.dp)) {
        // Events with no minute sort as 0 and come first. sortedBy is stable, so events with the
        // same minute keep the order they arrived in.
        data.events.sortedBy { it.minute ?: 0 }.forEach { e ->
            val icon = when (e.type) {
                "GOAL", "PENALTY" -> "⚽"
                "OWN_GOAL" -> "⚽ (худӣ)"
                "YELLOW_CARD" -> "🟨"
                "RED_CARD" -> "🟥"
                "SUBSTITUTION" -> "🔄"
                else -> "•"
            }
            // Builds text such as the icon, a space, the player name and the assist name in
            // parentheses; the parentheses appear only when an assist name exists.
            val text = buildString {
                append(icon).append(' ').append(e.player?.name.orEmpty())
                e.assist?.name?.let { append(" (").append(it).append(')') }
            }
            Row(Modifier.fillMaxWidth().padding(vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
                // Only the exact value "home" goes on the left; any other team value, null
                // included, goes on the right.
                Text(if (e.team == "home") text else "", Modifier.weight(1f), color = TextDark, fontSize = 13.sp)
                // A missing minute still prints the apostrophe alone, which keeps the centre
                // column aligned.
                Text("${e.minute ?: ""}'", Modifier.width(44.dp), color = PrimaryGreen, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                Text(if (e.team == "home") "" else text, Modifier.weight(1f), color = TextDark, fontSize = 13.sp, textAlign = TextAlign.End)
            }
        }
    }
}

/** Home and away figures side by side, each row with a bar of the home side's share. */
@Composable
fun StatsContent(stats: MatchStatistics?) {
    val h = stats?.home
    val a = stats?.away
    // Both sides must have statistics; one side alone shows the empty box.
    if (h == null || a == null) { EmptyBox("Омор ҳоло нест"); return }
    // Each row pairs a label with a getter, so the same lambda reads the home side and the away
    // side.
    val rows = listOf<Pair<String, (TeamMatchStats) -> String?>>(
        "Соҳибии тӯб" to { it.possession },
        "Зарбаҳо" to { it.totalShots },
        "Зарбаҳо ба дарвоза" to { it.shotsOnTarget },
        "Кунҷҳо" to { it.corners },
        "Қоидавайронкуниҳо" to { it.fouls },
        "Офсайдҳо" to { it.offsides },
        "Кортҳои зард" to { it.yellowCards },
        "Кортҳои сурх" to { it.redCards },
        "Ҳамлаҳо" to { it.attacks },
        "Ҳамлаҳои хатарнок" to { it.dangerousAttacks },
        "Дақиқии гузариш" to { it.passAccuracy },
    )
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(CardLight).padding(12.dp)) {
        rows.forEach { (label, get) ->
            val hv = get(h)
            val av = get(a)
            // A row is skipped only when both sides lack the value. If just one side lacks it,
            // that side is shown as "0".
            if (hv == null && av == null) return@forEach
            Row(Modifier.fillMaxWidth().padding(top = 8.dp)) {
                Text(hv ?: "0", color = TextDark, fontWeight = FontWeight.Bold)
                Text(label, Modifier.weight(1f), color = TextLight, fontSize = 12.sp, textAlign = TextAlign.Center)
                Text(av ?: "0", color = TextDark, fontWeight = FontWeight.Bold)
            }
            // A value that toFlexDouble cannot turn into a number counts as 0.0 for the bar, while
            // the text above still shows the raw string.
            val hn = hv.toFlexDouble() ?: 0.0
            val an = av.toFlexDouble() ?: 0.0
            // The bar shows the home side's share. For example, 6 home shots against 2 away gives
            // 6 / 8 = 0.75. When both sides are 0, the bar sits at the midpoint, 0.5, which avoids
            // dividing by zero.
            LinearProgressIndicator(
                progress = { if (hn + an > 0) (hn / (hn + an)).toFloat() else 0.5f },
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                color = PrimaryGreen,
                trackColor = Highlight,
            )
        }
    }
}

/** Earlier meetings of the two sides, the current match left out. */
@Composable
fun H2hContent(h2h: List<Match>, currentMatch: Match?, onMatchClick: (String) -> Unit) {
    // If there is no current match, the filter compares each id with null, so nothing is removed.
    val list = h2h.filter { it.id != currentMatch?.id }
    if (list.isEmpty()) { EmptyBox("Бозиҳои пешина нест"); return }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Each row opens its own match by id.
        list.forEach { m -> MatchRow(m, onClick = { onMatchClick(m.id) }) }
    }
}
