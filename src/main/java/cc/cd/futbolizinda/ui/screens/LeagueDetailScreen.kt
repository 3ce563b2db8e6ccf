/*
 * Renders a league's detail page: a top bar titled from the standings data, a tab row, and one
 * body for each tab. The screen gets a LeagueDetailViewModel, asks it to load the league for the
 * given leagueId, and collects its tab, standings, scorers and fixtures flows as state. The
 * standings, scorers and fixtures tabs each receive one ApiResult and switch between the loading,
 * error, empty and list views. Tab changes and matchday paging go back through the view model
 * (selectTab, loadFixtures), and the updated state recomposes the screen. Navigation is left to
 * the caller through click callbacks that receive ids.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.network.dto.LeagueMatchesResponse
import cc.cd.futbolizinda.network.dto.ScorerRow
import cc.cd.futbolizinda.network.dto.ScorersResponse
import cc.cd.futbolizinda.network.dto.StandingRow
import cc.cd.futbolizinda.network.dto.StandingsResponse
import cc.cd.futbolizinda.ui.components.CrestImage
import cc.cd.futbolizinda.ui.components.EmptyBox
import cc.cd.futbolizinda.ui.components.ErrorBox
import cc.cd.futbolizinda.ui.components.LoadingBox
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.textLight

@Composable
fun LeagueDetailScreen(
    leagueId: String,
    onBack: () -> Unit,
    onMatchClick: (String) -> Unit,
    onTeamClick: (String) -> Unit,
    onPlayerClick: (String) -> Unit,
) {
    val vm: LeagueDetailViewModel = viewModel(factory = rememberAppFactory())
    // Keyed on leagueId, so the load request runs on first composition and again when the id
    // changes, but not on every recomposition.
    LaunchedEffect(leagueId) { vm.ensureLoaded(leagueId) }

    val tab by vm.tab.collectAsState()
    val standings by vm.standings.collectAsState()
    val scorers by vm.scorers.collectAsState()
    val fixtures by vm.fixtures.collectAsState()

    // The title comes only from a successful standings result. While standings are loading or have
    // failed, the fixed fallback title is shown, even if the other tabs have loaded.
    val leagueName = (standings as? ApiResult.Success)?.data?.league?.name ?: "Лига"

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(leagueName, color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Color.White) } },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = brandGreen,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White,
                ),
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The selected index is the enum ordinal. This stays consistent because the tabs below
            // are emitted in the same values() order, so ordinal 0 is the first Tab.
            TabRow(selectedTabIndex = tab.ordinal) {
                LeagueTab.values().forEach { t ->
                    Tab(selected = tab == t, onClick = { vm.selectTab(t) },
                        text = { Text(t.label, maxLines = 1) })
                }
            }
            // Only the tab that is selected is composed. The stats tab gets just the leagueId and
            // the callbacks, and none of the flows collected above.
            when (tab) {
                LeagueTab.STANDINGS -> StandingsTab(standings, onTeamClick)
                LeagueTab.SCORERS -> ScorersTab(scorers, onPlayerClick, onTeamClick)
                LeagueTab.FIXTURES -> FixturesTab(fixtures, leagueId, vm, onMatchClick)
                LeagueTab.STATS -> LeagueStatsTab(leagueId, onPlayerClick, onTeamClick)
            }
        }
    }
}

@Composable
private fun StandingsTab(result: ApiResult<StandingsResponse>, onTeamClick: (String) -> Unit) {
    when (result) {
        is ApiResult.Loading -> LoadingBox()
        is ApiResult.Error -> ErrorBox(result.message)
        is ApiResult.Success -> {
            // An empty standings list shows the empty box instead of an empty table with only a
            // header.
            val standings = result.data.standings
            if (standings.isEmpty()) EmptyBox("Ҳоло ҷадвали лига дастрас нест")
            else Column(Modifier.horizontalScroll(rememberScrollState())) {
                Row(Modifier.padding(horizontal = 12.dp, vertical = 6.dp)) {
                    // Header widths must match StandingRowView cell by cell: 28, 140, four of 32,
                    // then three of 36. Nine cells on each side; changing one width without the
                    // other misaligns the columns.
                    HeaderCell("#", 28); HeaderCell("Даста", 140); HeaderCell("Б", 32); HeaderCell("Ғ", 32)
                    HeaderCell("Б", 32); HeaderCell("М", 32); HeaderCell("ГЗ", 36); HeaderCell("ГХ", 36); HeaderCell("Х", 36)
                }
                LazyColumn {
                    items(standings) { row -> StandingRowView(row, onTeamClick) }
                }
            }
        }
    }
}

@Composable private fun HeaderCell(s: String, w: Int) {
    Box(Modifier.width(w.dp), contentAlignment = Alignment.Center) {
        Text(s, fontWeight = FontWeight.Bold, fontSize = 11.sp, color = textLight)
    }
}

@Composable
private fun StandingRowView(row: StandingRow, onTeamClick: (String) -> Unit) {
    Row(
        modifier = Modifier
            .clickable { row.team?.id?.let(onTeamClick) }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.width(28.dp), contentAlignment = Alignment.Center) {
            // A null position shows a dash instead of an empty cell.
            Text((row.position ?: '-').toString(), fontSize = 12.sp)
        }
        Row(Modifier.width(140.dp), verticalAlignment = Alignment.CenterVertically) {
            CrestImage(row.team?.crest, size = 20)
            Spacer(Modifier.width(6.dp))
            Text(row.team?.name ?: "—", fontSize = 12.sp, maxLines = 1)
        }
        // Cell takes nullable strings, so each missing stat shows as "-".
        Cell(row.playedGames, 32); Cell(row.won, 32); Cell(row.draw, 32); Cell(row.lost, 32)
        Cell(row.goalsFor, 36); Cell(row.goalsAgainst, 36)
        Box(Modifier.width(36.dp), contentAlignment = Alignment.Center) {
            // Points get their own bold cell rather than Cell, but use the same 36 dp width and
            // "-" fallback.
            Text(row.points ?: "-", fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable private fun Cell(s: String?, w: Int) {
    Box(Modifier.width(w.dp), contentAlignment = Alignment.Center) { Text(s ?: "-", fontSize = 12.sp) }
}

@Composable
private fun ScorersTab(
    result: ApiResult<ScorersResponse>,
    onPlayerClick: (String) -> Unit, onTeamClick: (String) -> Unit,
) {
    when (result) {
        is ApiResult.Loading -> LoadingBox()
        is ApiResult.Error -> ErrorBox(result.message)
        is ApiResult.Success -> {
            val scorers = result.data.scorers
            if (scorers.isEmpty()) EmptyBox("Ҳоло рӯйхати голзанҳо дастрас нест")
            else LazyColumn(contentPadding = PaddingValues(vertical = 6.dp)) {
                // itemsIndexed is zero-based, so the shown rank is i + 1. The rank is the list
                // position, so two players with equal goals still get different numbers, for
                // example 3 and 4.
                itemsIndexed(scorers) { i, row -> ScorerRowView(i + 1, row, onPlayerClick, onTeamClick) }
            }
        }
    }
}

@Composable
private fun ScorerRowView(i: Int, row: ScorerRow, onPlayerClick: (String) -> Unit, onTeamClick: (String) -> Unit) {
    Row(
        Modifier.fillMaxWidth()
            .clickable { row.player?.id?.let(onPlayerClick) }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(i.toString(), modifier = Modifier.width(28.dp), fontWeight = FontWeight.Bold, color = textLight)
        // The weighted column takes all width left after the 28 dp rank, which pushes the goals
        // and assists column to the right edge.
        Column(Modifier.weight(1f)) {
            Text(row.player?.name ?: "—", fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
            Text(row.team?.name ?: "—", color = textLight, fontSize = 12.sp)
        }
        Column(horizontalAlignment = Alignment.End) {
            // Null goals or assists are shown as 0, not as a dash.
            Text("${row.goals ?: 0} гол", fontWeight = FontWeight.Bold, fontSize = 13.sp)
            Text("${row.assists ?: 0} ассист", color = textLight, fontSize = 11.sp)
        }
    }
}

@Composable
private fun FixturesTab(
    result: ApiResult<LeagueMatchesResponse>,
    leagueId: String, vm: LeagueDetailViewModel,
    onMatchClick: (String) -> Unit,
) {
    Column {
        // The matchday switcher appears only on Success, so it disappears while a new matchday is
        // loading or after an error.
        if (result is ApiResult.Success) {
            val d = result.data
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Paging uses the index of the current matchday in d.matchdays. With matchdays [1,
                // 2, 3] and 2 selected, idx is 1, so this button loads 1. If the selected matchday
                // is not in the list (or is null and 1 is absent), idx is -1 and nothing loads.
                TextButton(onClick = {
                    val cur = d.selectedMatchday ?: 1
                    val idx = d.matchdays.indexOf(cur)
                    if (idx > 0) vm.loadFixtures(leagueId, d.matchdays[idx - 1])
                }) { Text("‹ Қаблӣ") }
                // A null selected matchday is shown as a dash, while the paging buttons treat null
                // as matchday 1.
                Text("Даври ${d.selectedMatchday ?: '-'}", fontWeight = FontWeight.SemiBold)
                // Next moves only when the current matchday is found and is not last. With [1, 2,
                // 3] and 3 selected, idx 2 is not below 2, so nothing loads.
                TextButton(onClick = {
                    val cur = d.selectedMatchday ?: 1
                    val idx = d.matchdays.indexOf(cur)
                    if (idx >= 0 && idx < d.matchdays.size - 1) vm.loadFixtures(leagueId, d.matchdays[idx + 1])
                }) { Text("Баъдӣ ›") }
            }
        }
        // The Box fills the space below the switcher, so loading, error and empty views center in
        // the remaining area.
        Box(Modifier.fillMaxSize()) {
            when (result) {
                is ApiResult.Loading -> LoadingBox()
                is ApiResult.Error -> ErrorBox(result.message)
                is ApiResult.Success -> {
                    // An empty items list for the chosen matchday shows the empty box. The
                    // switcher above stays visible, so the user can still page to another
                    // matchday.
                    if (result.data.items.isEmpty()) EmptyBox("Дар ин давр бозӣ нест")
                    else LazyColumn(
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        items(result.data.items) { FixtureRow(it, onMatchClick) }
                    }
                }
            }
        }
    }
}
