/*
 * Shows one player's profile in a scaffold with a top bar, switching between loading, error, empty
 * and content views based on the view model's result state. The screen asks the view model to load
 * the player for playerId, then collects its state flow so each new result recomposes the body.
 * Content is a lazy list of header, info, optional season stats, career and transfer sections.
 * InfoGrid and StatBadge are shared helpers that lay out label and value pairs, and CareerRow
 * renders one career entry.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.network.dto.PlayerCareerRow
import cc.cd.futbolizinda.ui.components.EmptyBox
import cc.cd.futbolizinda.ui.components.ErrorBox
import cc.cd.futbolizinda.ui.components.LoadingBox
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.primaryGreen
import cc.cd.futbolizinda.ui.theme.textLight

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayerDetailScreen(
    playerId: String,
    onBack: () -> Unit,
) {
    val vm: PlayerDetailViewModel = viewModel(factory = rememberAppFactory())
    // Keyed on playerId, so the effect runs again only when the id changes, not on every
    // recomposition. Whether a repeat call fetches again is up to ensureLoaded.
    LaunchedEffect(playerId) { vm.ensureLoaded(playerId) }
    val state by vm.state.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Профили бозигар") },
                navigationIcon = { BackIcon(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = brandGreen, titleContentColor = Color.White, navigationIconContentColor = Color.White,
                ),
            )
        },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // Binding state to a local val lets the compiler smart-cast it to each ApiResult
            // subtype, which a delegated property does not allow.
            when (val s = state) {
                is ApiResult.Loading -> LoadingBox()
                is ApiResult.Error -> ErrorBox(s.message)
                is ApiResult.Success -> {
                    val data = s.data
                    // A successful result with null data shows an empty-state message instead of
                    // an error.
                    if (data == null) EmptyBox("\u041c\u0430\u044a\u043b\u0443\u043c\u043e\u0442\u0438 \u0431\u043e\u0437\u0438\u0433\u0430\u0440 \u0451\u0444\u0442 \u043d\u0430\u0448\u0443\u0434")
                    else
                        LazyColumn(contentPadding = PaddingValues(16.dp)) {
                            item { PlayerHeaderItem(data) }
                            item { InfoItem(data) }
                            // The season header and stats row appear together, and only when
                            // seasonStats is non-null.
                            data.seasonStats?.let { st ->
                                item { SeasonHeaderItem(st) }
                                item { StatsRow(st) }
                            }
                            // Section titles are emitted only for non-empty lists, so a heading
                            // never appears without rows beneath it.
                            if (data.career.isNotEmpty()) {
                                item { Text("Хати фасл", fontWeight = FontWeight.Bold, fontSize = 16.sp, modifier = Modifier.padding(vertical = 10.dp)) }
                                items(data.career) { CareerRow(it) }
                            }
                            if (data.transfers.isNotEmpty()) {
                                item { Text("Кӯчишҳо", fontWeight = FontWeight.Bold, fontSize = 16.sp, modifier = Modifier.padding(vertical = 10.dp)) }
                                items(data.transfers) { TransferRow(it) }
                            }
                            // The trailing spacer leaves room at the bottom after the last
                            // section.
                            item { Spacer(Modifier.height(24.dp)) }
                        }
                }
            }
        }
    }
}

@Composable
internal fun InfoGrid(pairs: List<Pair<String, String>>) {
    Column(Modifier.padding(horizontal = 16.dp)) {
        // Pairs are laid out two per row. For example, five pairs give rows of 2, 2 and 1.
        pairs.chunked(2).forEach { row ->
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                row.forEach { (k, v) ->
                    Column(Modifier.weight(1f)) {
                        Text(k, color = textLight, fontSize = 11.sp)
                        Text(v, fontWeight = FontWeight.Medium, fontSize = 13.sp)
                    }
                }
                // A lone item in the last row gets a weighted spacer, so it keeps half the width
                // instead of stretching across the whole row.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

@Composable
internal fun StatBadge(label: String, value: String) {
    // The value is stacked above its label and centred horizontally.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, fontWeight = FontWeight.Bold, fontSize = 16.sp, color = primaryGreen)
        Text(label, fontSize = 11.sp, color = textLight)
    }
}

@Composable
private fun CareerRow(row: PlayerCareerRow) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Column(Modifier.weight(1f)) {
            Text(row.leagueName ?: "\u2014", fontWeight = FontWeight.Medium, fontSize = 13.sp)
            // Falls back from seasonName to year, then to a dash when both are null.
            Text(row.seasonName ?: row.year ?: "\u2014", fontSize = 11.sp, color = textLight)
        }
        // Missing goals or assists are shown as 0 rather than left blank.
        Text("${row.goals ?: 0} \u0433\u043e\u043b / ${row.assists ?: 0} \u0430\u0441\u0441.", fontSize = 12.sp, color = textLight)
    }
}
