/*
 * Jetpack Compose screens and shared row and card pieces for referee, venue, league statistics,
 * World Cup group and World Cup squad views. Each screen gets its ViewModel through viewModel with
 * rememberAppFactory(), observes its state flow with collectAsState, and branches on ApiResult:
 * Loading shows a spinner box, Error shows a box whose retry calls vm.reload(), and Success builds
 * a LazyColumn. Screens keyed by an id start loading through vm.ensureLoaded inside a
 * LaunchedEffect keyed on that id, so a new id triggers a new load. The small internal composables
 * here and the number formatters are reused by the item builders these screens hand their data to.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.network.dto.LeaderRow
import cc.cd.futbolizinda.network.dto.WcPlayer
import cc.cd.futbolizinda.network.dto.XiPlayer
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.components.AvatarImage
import cc.cd.futbolizinda.ui.components.EmptyBox
import cc.cd.futbolizinda.ui.components.ErrorBox
import cc.cd.futbolizinda.ui.components.LoadingBox
import cc.cd.futbolizinda.ui.components.SubTopBar
import cc.cd.futbolizinda.ui.theme.bgLight
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.cardLight
import cc.cd.futbolizinda.ui.theme.highlight
import cc.cd.futbolizinda.ui.theme.primaryGreen
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textLight
import java.util.Locale

// Helper формат
private fun fmtNum(v: Double?, d: Int = 2): String =
    if (v == null) "—" else "%.${d}f".format(Locale.US, v)
        .replace('.', ',')

/**
 * Groups digits with Locale.US commas and then swaps every comma for a space, so the result does
 * not depend on the device locale. For example, 1234567 becomes "1,234,567" and then "1 234 567",
 * and -1234 becomes "-1 234".
 */
internal fun fmtThousands(v: Int): String =
    "%,d".format(Locale.US, v).replace(',', ' ')

/**
 * Modifier order matters here: clip comes before background so the card colour gets rounded
 * corners, and padding comes after background so the 14dp inset sits inside the coloured area
 * rather than around it.
 */
@Composable
internal fun WhiteCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(cardLight)
            .padding(14.dp),
        content = content,
    )
}

// ── RefereeScreen ───────────────────────────────────────────────────────────
@Composable
fun RefereeScreen(refereeId: String, onBack: () -> Unit, onMatchClick: (String) -> Unit) {
    val vm = viewModel<RefereeViewModel>(factory = rememberAppFactory())
    // Keyed on refereeId, so the effect is cancelled and relaunched when the id changes, but not
    // on plain recomposition.
    LaunchedEffect(refereeId) { vm.ensureLoaded(refereeId) }
    val state by vm.state.collectAsState()
    Scaffold(topBar = { SubTopBar("Ҳакам", onBack) }, containerColor = bgLight) { inner ->
        Box(modifier = Modifier.padding(inner).fillMaxSize()) {
            // The delegated state is copied into a local because Kotlin cannot smart-cast a
            // property read through a delegate, so r is what narrows to Error or Success.
            when (val r = state) {
                is ApiResult.Loading -> LoadingBox()
                is ApiResult.Error -> ErrorBox(r.message, { vm.reload() })
                is ApiResult.Success -> {
                    val ref = r.data.referee
                    // A successful response may still carry no referee, and that case shows the
                    // empty message instead of a list.
                    if (ref == null) {
                        EmptyBox("Маълумоти ҳакам ёфт нашуд")
                    } else {
                        LazyColumn(
                            contentPadding = PaddingValues(12.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            item { RefereeHeader(ref) }
                            // The matches title and its rows are added only when there is at least
                            // one match, so an empty list leaves no lone heading.
                            if (r.data.matches.isNotEmpty()) {
                                item { RefereeMatchesTitle() }
                                items(r.data.matches) { m -> RefereeMatchItem(m, onMatchClick) }
                            }
                        }
                    }
                }
            }
        }
    }
}

// ── VenueScreen ─────────────────────────────────────────────────────────────
@Composable
fun VenueScreen(venueId: String, onBack: () -> Unit, onTeamClick: (String) -> Unit) {
    val vm = viewModel<VenueViewModel>(factory = rememberAppFactory())
    // Same loading pattern as RefereeScreen, keyed on venueId.
    LaunchedEffect(venueId) { vm.ensureLoaded(venueId) }
    val state by vm.state.collectAsState()
    // A CompositionLocal can only be read in composable scope, so the handler is taken here and
    // passed down to VenueWhiteCardItem.
    val uriHandler = LocalUriHandler.current
    Scaffold(topBar = { SubTopBar("Варзишгоҳ", onBack) }, containerColor = bgLight) { inner ->
        Box(modifier = Modifier.padding(inner).fillMaxSize()) {
            when (val r = state) {
                is ApiResult.Loading -> LoadingBox()
                is ApiResult.Error -> ErrorBox(r.message, { vm.reload() })
                is ApiResult.Success -> {
                    val v = r.data.venue
                    if (v == null) {
                        EmptyBox("Маълумоти варзишгоҳ ёфт нашуд")
                    } else {
                        LazyColumn(
                            contentPadding = PaddingValues(12.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            item { VenueHeader(v) }
                            item {
                                // VenueWhiteCardItem is used as a receiver so its Content()
                                // composable runs inside this lazy item, taking the venue, the URI
                                // handler read above and the team click callback.
                                with(VenueWhiteCardItem(v, uriHandler, onTeamClick)) { Content() }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows a label and value pair. The label is weighted, so the value is measured first at its
 * natural width and the label gets whatever width is left, which pushes the value to the right
 * edge. Top alignment keeps the first lines level when either side wraps.
 */
@Composable
internal fun InfoLine(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            label,
            modifier = Modifier.weight(1f),
            color = textLight,
            fontSize = 14.sp,
        )
        Text(
            value,
            color = textDark,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

// ── LeagueStatsTab ──────────────────────────────────────────────────────────
@Composable
fun LeagueStatsTab(leagueId: String, onPlayerClick: (String) -> Unit, onTeamClick: (String) -> Unit) {
    // This composable has no Scaffold or top bar of its own and fills the space its parent gives
    // it.
    val vm = viewModel<LeagueStatsViewModel>(factory = rememberAppFactory())
    LaunchedEffect(leagueId) { vm.ensureLoaded(leagueId) }
    val state by vm.state.collectAsState()
    // stat and round are kept as State objects rather than delegated values and passed to the item
    // builders, so their values are read wherever those builders read .value, not here.
    val stat = vm.stat.collectAsState()
    val round = vm.round.collectAsState()
    when (val s = state) {
        is ApiResult.Loading -> LoadingBox()
        is ApiResult.Error -> ErrorBox(s.message, { vm.reload() })
        is ApiResult.Success -> {
            val d = s.data
            LazyColumn(
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Both items share the same loaded data d and the same ViewModel, so a selection
                // made through vm in one builder is seen through the matching State here.
                item { with(LeagueRoundItem(d, round, vm, onPlayerClick)) { Content() } }
                item { with(LeagueStatsItem(d, stat, vm, onPlayerClick, onTeamClick)) { Content() } }
            }
        }
    }
}

// ── StatChip ────────────────────────────────────────────────────────────────
@Composable
internal fun StatChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // The chip swaps text and background colours on selected. Clip comes before background and
    // clickable so the pill shape bounds both the fill and the ripple, and padding comes last so
    // the whole padded pill is the tap target.
    Text(
        label,
        color = if (selected) Color.White else textDark,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        modifier = Modifier
            .clip(RoundedCornerShape(18.dp))
            .background(if (selected) brandGreen else highlight)
            .clickable { onClick() }
            .padding(horizontal = 12.dp, vertical = 7.dp),
    )
}

/**
 * The whole row navigates to the player only when playerId is non-null, though it stays clickable
 * and shows a ripple either way. The fixed 26dp rank column keeps avatars and names aligned across
 * rows.
 */
@Composable
internal fun LeaderRowView(row: LeaderRow, onPlayerClick: (String) -> Unit, onTeamClick: (String) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { row.playerId?.let(onPlayerClick) }
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            row.rank.toString(),
            modifier = Modifier.width(26.dp),
            color = textLight,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
        )
        AvatarImage(row.photo, 36)
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                row.playerName ?: "—",
                color = textDark,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The team line is drawn only for a non-blank name. Its own clickable is enabled only
            // when teamId exists, and then a tap on the name opens the team instead of the player.
            // When it is disabled, the tap goes to the row's player handler.
            if (!row.teamName.isNullOrBlank()) Text(
                row.teamName,
                color = textLight,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.clickable(enabled = row.teamId != null) {
                    row.teamId?.let(onTeamClick)
                },
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(
                row.value.toString(),
                color = primaryGreen,
                fontSize = 17.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            // The match count line appears only when matches is non-null.
            row.matches?.let { Text("$it бозӣ", color = textLight, fontSize = 11.sp) }
        }
    }
}

// ── Best XI pitch карточка ──────────────────────────────────────────────────
@Composable
internal fun BestXiPitch(grouped: Map<String, List<XiPlayer>>, onPlayerClick: (String) -> Unit) {
    // Rows are listed top to bottom as F, M, D, G, so the goalkeeper ends up at the bottom of the
    // pitch. A missing key becomes an empty list, and any key other than these four is never
    // drawn.
    val rows = listOf("F" to grouped["F"].orEmpty(), "M" to grouped["M"].orEmpty(),
        "D" to grouped["D"].orEmpty(), "G" to grouped["G"].orEmpty())
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFF338A37), Color(0xFF2E7D32))
                )
            )
            .padding(horizontal = 4.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // return@forEach skips a row with no players, as continue would, so no empty 14dp band is
        // left.
        rows.forEach { (_, players) ->
            if (players.isEmpty()) return@forEach
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                // Each player gets weight(1f), so all players in a row share its width equally. A
                // row of 4 gives each player a quarter.
                players.forEach { p ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clickable { p.playerId?.let(onPlayerClick) },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        AvatarImage(p.photo, 44)
                        Spacer(Modifier.height(3.dp))
                        Text(
                            p.name ?: "—",
                            color = Color.White,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 2,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            lineHeight = 13.sp,
                        )
                        // A null team name still renders an empty Text, which keeps a line of
                        // height, so ratings stay level across a row.
                        Text(
                            p.teamName ?: "",
                            color = Color.White.copy(alpha = 0.85f),
                            fontSize = 9.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // The rating badge appears only when a rating exists and is formatted to
                        // one decimal with a comma, for example 7.46 becomes "7,5".
                        p.rating?.let {
                            Text(
                                fmtNum(it, 1),
                                color = Color(0xFF1B5E20),
                                fontSize = 10.sp,
                                fontWeight = FontWeight.ExtraBold,
                                modifier = Modifier
                                    .padding(top = 2.dp)
                                    .clip(RoundedCornerShape(5.dp))
                                    .background(Color(0xFFFFEB3B))
                                    .padding(horizontal = 5.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}

// ── WorldCupScreen ──────────────────────────────────────────────────────────
@Composable
fun WorldCupScreen(onBack: () -> Unit, onTeamClick: (String) -> Unit) {
    val vm = viewModel<WorldCupViewModel>(factory = rememberAppFactory())
    // No ensureLoaded is called here, so the screen shows only whatever state this ViewModel
    // publishes on its own.
    val state by vm.state.collectAsState()
    Scaffold(topBar = { SubTopBar("Ҷоми ҷаҳон 2026", onBack) }, containerColor = bgLight) { inner ->
        Box(modifier = Modifier.padding(inner).fillMaxSize()) {
            when (val s = state) {
                is ApiResult.Loading -> LoadingBox()
                is ApiResult.Error -> ErrorBox(s.message, { vm.reload() })
                is ApiResult.Success -> {
                    val groups = s.data.groups
                    // An empty group list is treated as no data, even though the request
                    // succeeded.
                    if (groups.isEmpty()) {
                        EmptyBox("Маълумот ҳоло дастрас нест")
                    } else {
                        LazyColumn(
                            contentPadding = PaddingValues(12.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            item { WorldCupGroupsItem(groups) }
                            // One lazy item is emitted per group index. The value returned by
                            // WorldCupGroupItem is invoked with this item scope and the index, and
                            // its team callback builds a WorldCupTeamClick from onTeamClick and
                            // the clicked id and calls it at once.
                            items(groups.size) { i -> WorldCupGroupItem(groups) { WorldCupTeamClick(onTeamClick, it)() }.invoke(this, i) }
                        }
                    }
                }
            }
        }
    }
}

// ── WcSquadScreen ───────────────────────────────────────────────────────────
@Composable
fun WcSquadScreen(teamId: String, onBack: () -> Unit, onPlayerClick: (String) -> Unit) {
    val vm = viewModel<WcSquadViewModel>(factory = rememberAppFactory())
    LaunchedEffect(teamId) { vm.ensureLoaded(teamId) }
    val state by vm.state.collectAsState()
    // The top bar title follows the state: it shows the team name once loaded, and the fallback
    // label while loading, on error or when the name is null.
    val title = (state as? ApiResult.Success)?.data?.team?.name ?: "Таркиби даста"
    Scaffold(topBar = { SubTopBar(title, onBack) }, containerColor = bgLight) { inner ->
        Box(modifier = Modifier.padding(inner).fillMaxSize()) {
            when (val s = state) {
                is ApiResult.Loading -> LoadingBox()
                is ApiResult.Error -> ErrorBox(s.message, { vm.reload() })
                is ApiResult.Success -> {
                    val team = s.data.team
                    val order = listOf("GK" to "Дарвозабонон", "DF" to "Муҳофизон",
                        "MF" to "Нимҳимоятгарон", "FW" to "Ҳамлагарон")
                    val knownCodes = order.map { it.first }.toSet()
                    val players = s.data.players
                    // Groups follow the fixed order list, so goalkeepers come first and forwards
                    // last, whatever order the players arrive in.
                    val groups = order.map { (code, label) -> label to players.filter { it.position == code } }
                    // Players whose position code is not one of the known ones
                    val unknown = players.filter { it.position !in knownCodes }
                    // The catch-all group is appended last, after the four known positions.
                    val all = groups + listOf("Дигар" to unknown)
                    LazyColumn(
                        contentPadding = PaddingValues(12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        item { WcTeamHeader(team, s) }
                        // Group labels are distinct constants, so they are valid unique LazyColumn
                        // keys. Empty groups emit no item at all.
                        all.forEach { (label, list) ->
                            if (list.isNotEmpty()) item(key = label) {
                                WcPositionRow(label, list, onPlayerClick)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The row is disabled when playerId is null, so it shows no ripple and does nothing. A missing
 * jersey number shows a dash in the badge.
 */
@Composable
internal fun WcPlayerRow(p: WcPlayer, onPlayerClick: (String) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = p.playerId != null) { p.playerId?.let(onPlayerClick) }
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(30.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(brandGreen),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                p.jerseyNumber?.toString() ?: "–",
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                p.name ?: "—",
                color = textDark,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Club and club country are each dropped when null or blank and joined with " · ".
            // Both present give "Club · Country", one present gives just that value, and none
            // gives an empty string, so the line is not drawn.
            val sub = listOfNotNull(
                p.club?.takeIf { it.isNotBlank() },
                p.clubCountry?.takeIf { it.isNotBlank() },
            ).joinToString(" · ")
            if (sub.isNotBlank()) Text(
                sub,
                color = textLight,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The three stats sit after the weighted name column, so they hug the right edge. Any null
        // stat is left out, so rows can show different numbers of columns.
        WcStat(p.age, "сол")
        WcStat(p.caps, "бозӣ")
        WcStat(p.goals, "гол")
    }
}

/**
 * An early return from this composable emits nothing, so a null value takes up no space, not even
 * its start padding.
 */
@Composable
private fun WcStat(value: Int?, label: String) {
    if (value == null) return
    Column(modifier = Modifier.padding(start = 10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value.toString(), color = textDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(label, color = textLight, fontSize = 10.sp)
    }
}
