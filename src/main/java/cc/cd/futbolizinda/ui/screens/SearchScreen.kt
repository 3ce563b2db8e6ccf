/*
 * Shows a search screen: a text field in the top bar feeds the query to SearchViewModel, and the
 * body renders that view model's result state. The body shows a loading box, an error box, a
 * prompt, a "nothing found" box, or a sectioned list. Each list row sends its id or slug to one of
 * the navigation callbacks passed in by the caller. The body's LaunchedEffect gives the text field
 * focus when the screen first composes.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.network.dto.SearchResponse
import cc.cd.futbolizinda.ui.components.CrestImage
import cc.cd.futbolizinda.ui.components.EmptyBox
import cc.cd.futbolizinda.ui.components.ErrorBox
import cc.cd.futbolizinda.ui.components.SectionHeader
import cc.cd.futbolizinda.ui.components.LoadingBox
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.cardLight

/**
 * Each callback receives the identifier of the tapped result: an id for teams, players, managers
 * and leagues, and a slug for news and videos.
 */
@Composable
fun SearchScreen(
    onBack: () -> Unit,
    onTeamClick: (String) -> Unit,
    onPlayerClick: (String) -> Unit,
    onManagerClick: (String) -> Unit,
    onLeagueClick: (String) -> Unit,
    onNewsClick: (String) -> Unit,
    onVideoClick: (String) -> Unit,
) {
    val factory = rememberAppFactory()
    // viewModel scopes the instance to the current ViewModelStoreOwner, so the query and results
    // survive recomposition and configuration changes.
    val vm: SearchViewModel = viewModel(factory = factory)
    // Both flows are collected as Compose state, so a change to either one recomposes the screen.
    val query by vm.query.collectAsState()
    val state by vm.state.collectAsState()
    // The requester is remembered so that the text field and the LaunchedEffect below share one
    // instance across recompositions.
    val fr = remember { FocusRequester() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    OutlinedTextField(
                        value = query,
                        onValueChange = vm::onQueryChange,
                        modifier = Modifier.fillMaxWidth().focusRequester(fr),
                        placeholder = { Text("Ҷустуҷӯи ҷаҳонӣ…") },
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedContainerColor = cardLight,
                            unfocusedContainerColor = cardLight,
                        ),
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Бозгашт")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = brandGreen,
                    navigationIconContentColor = Color.White,
                ),
            )
        },
    ) { pad ->
        LaunchedEffect(Unit) { fr.requestFocus() }
        // Applying the Scaffold padding first keeps every state box below the top bar.
        Box(
            modifier = Modifier.padding(pad).fillMaxSize(),
        ) {
            // Binding the state to s lets the smart cast reach message and data inside each
            // branch.
            when (val s = state) {
                is ApiResult.Loading -> LoadingBox()
                is ApiResult.Error -> ErrorBox(s.message)
                is ApiResult.Success -> {
                    val data = s.data
                    // The value is true if at least one of the six result lists has an entry, and
                    // it selects between the "nothing found" box and the list.
                    val any = data.teams.isNotEmpty() || data.players.isNotEmpty() ||
                        data.managers.isNotEmpty() || data.leagues.isNotEmpty() ||
                        data.news.isNotEmpty() || data.videos.isNotEmpty()
                    // The blank-query check runs before the emptiness check. A query of only
                    // spaces therefore shows the prompt even if the Success state still holds
                    // results.
                    if (query.isBlank()) {
                        EmptyBox("Барои ҷустуҷӯ чизе нависед")
                    } else if (!any) {
                        EmptyBox("Ҳеҷ чиз ёфт нашуд")
                    } else {
                        // Sections appear in a fixed order: teams, players, managers, leagues,
                        // news, videos. A header and its rows are emitted only when that list is
                        // non-empty.
                        LazyColumn(contentPadding = PaddingValues(vertical = 8.dp)) {
                            if (data.teams.isNotEmpty()) {
                                item { SectionHeader("Дастаҳо") }
                                items(data.teams) { t ->
                                    SimpleRow(t.name ?: "—", t.crest) { t.id?.let(onTeamClick) }
                                }
                            }
                            if (data.players.isNotEmpty()) {
                                item { SectionHeader("Футболбозҳо") }
                                items(data.players) { p ->
                                    SimpleRow(p.name ?: "—", null) { p.id?.let(onPlayerClick) }
                                }
                            }
                            if (data.managers.isNotEmpty()) {
                                item { SectionHeader("Мураббиён") }
                                items(data.managers) { m ->
                                    SimpleRow(m.name ?: "—", null) { m.id?.let(onManagerClick) }
                                }
                            }
                            if (data.leagues.isNotEmpty()) {
                                item { SectionHeader("Лигаҳо") }
                                items(data.leagues) { lg ->
                                    SimpleRow(lg.name ?: "—", lg.emblem) { onLeagueClick(lg.id) }
                                }
                            }
                            if (data.news.isNotEmpty()) {
                                item { SectionHeader("Хабарҳо") }
                                items(data.news) { n ->
                                    SimpleRow(n.title, null) { onNewsClick(n.slug) }
                                }
                            }
                            if (data.videos.isNotEmpty()) {
                                item { SectionHeader("Видеоҳо") }
                                items(data.videos) { v ->
                                    SimpleRow(v.title, null) { onVideoClick(v.slug) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders one tappable result row, with an optional leading image followed by the name.
 */
@Composable
private fun SimpleRow(name: String, crest: String?, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spacer is added only with the image, so rows without one start their text at the
        // left padding.
        if (crest != null) {
            CrestImage(crest, 26)
            Spacer(Modifier.width(10.dp))
        }
        Text(name, fontSize = 14.sp)
    }
}
