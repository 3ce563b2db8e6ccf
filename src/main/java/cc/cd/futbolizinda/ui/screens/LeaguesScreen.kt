/*
 * Displays a list of football leagues held by a view model, choosing among a loading indicator, an
 * error box whose tap calls the load again, and a scrolling list. The list starts with a header
 * and the top leagues, then adds one header and its rows for each country group that has leagues.
 * Tapping any row passes that league's id to the caller, and LeagueRow draws each entry as a crest
 * followed by a name.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.network.dto.LeagueRef
import cc.cd.futbolizinda.ui.components.CrestImage
import cc.cd.futbolizinda.ui.components.ErrorBox
import cc.cd.futbolizinda.ui.components.LoadingBox
import cc.cd.futbolizinda.ui.components.SectionHeader
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.BgLight

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LeaguesScreen(onLeagueClick: (String) -> Unit) {
    val factory = rememberAppFactory()
    // The remembered factory is given to viewModel, so the same LeaguesListViewModel instance is
    // reused across recompositions of this screen.
    val vm: LeaguesListViewModel = viewModel(factory = factory)
    // Collecting the state flow as Compose state makes each new ApiResult value recompose the when
    // block below.
    val state by vm.state.collectAsState()

    Scaffold(
        topBar = { TopAppBar(title = { Text("Ligalar") }) },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        containerColor = BgLight,
    ) { pad ->
        Box(Modifier.padding(pad).fillMaxSize()) {
            // Binding the state to s lets each branch read message or data through a smart cast.
            when (val s = state) {
                is ApiResult.Loading -> LoadingBox()
                is ApiResult.Error -> ErrorBox(s.message, onClick = vm::load)
                is ApiResult.Success -> {
                    LazyColumn(contentPadding = PaddingValues(vertical = 8.dp)) {
                        item { SectionHeader("Топ лиги") }
                        items(s.data.top) { league -> LeagueRow(league) { onLeagueClick(league.id) } }
                        // Country groups appear in the order byCountry gives them, each placed
                        // after all top leagues.
                        s.data.byCountry.forEach { group ->
                            // Countries without leagues get no section at all
                            if (group.leagues.isNotEmpty()) {
                                item { SectionHeader(group.country) }
                                items(group.leagues) { league ->
                                    LeagueRow(league) { onLeagueClick(league.id) }
                                }
                            }
                        }
                        // The trailing spacer leaves empty room below the last row when the list
                        // is scrolled to its end.
                        item { Spacer(Modifier.height(24.dp)) }
                    }
                }
            }
        }
    }
}

@Composable
private fun LeagueRow(ref: LeagueRef, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CrestImage(ref.emblem, 28)
        Spacer(Modifier.width(12.dp))
        // A null name falls back to a label built from the id, so id 39 shows "Лига #39".
        Text(ref.name ?: "Лига #${ref.id}")
    }
}
