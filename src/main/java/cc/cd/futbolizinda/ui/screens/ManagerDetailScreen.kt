/*
 * Renders one manager's details from a view model whose state is an ApiResult. On entry, the
 * screen obtains the view model from the app factory, asks it to load the given managerId, and
 * collects its state into the composition. Each state emission picks one branch: a loading box, an
 * error box, an empty box when the success payload is null, or the detail column. Navigation
 * leaves through two callbacks: the top-bar back arrow calls onBack, and tapping the current-team
 * row passes the team id to onTeamClick.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.components.AvatarImage
import cc.cd.futbolizinda.ui.components.EmptyBox
import cc.cd.futbolizinda.ui.components.ErrorBox
import cc.cd.futbolizinda.ui.components.LoadingBox
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.primaryGreen
import cc.cd.futbolizinda.ui.theme.textLight

/** Manager detail screen: photo, name, country, preferred formation and current team. */
@Composable
fun ManagerDetailScreen(
    managerId: String,
    onBack: () -> Unit,
    onTeamClick: (String) -> Unit,
) {
    // viewModel scopes the instance to the current ViewModelStoreOwner, so recompositions reuse
    // the same view model and its loaded state instead of creating a new one.
    val vm: ManagerDetailViewModel = viewModel(factory = rememberAppFactory())
    // Keying the effect on managerId runs the load once on first composition and again only when a
    // different managerId arrives, not on every recomposition.
    LaunchedEffect(managerId) { vm.ensureLoaded(managerId) }
    // Each new value emitted by the state flow triggers recomposition, so the when block below
    // re-runs with the latest ApiResult.
    val state by vm.state.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(Strings.MANAGER_DETAIL_TITLE) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = brandGreen, navigationIconContentColor = Color.White, titleContentColor = Color.White,
                ),
            )
        },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // Binding state to s lets the branches smart-cast it to read message or data, which a
            // delegated property would not allow.
            when (val s = state) {
                is ApiResult.Loading -> LoadingBox()
                is ApiResult.Error -> ErrorBox(s.message)
                is ApiResult.Success -> {
                    // A Success whose data is null still counts as finished loading; return@Box
                    // shows the empty box and skips the detail column.
                    val m = s.data ?: return@Box EmptyBox("\u041c\u0430\u044a\u043b\u0443\u043c\u043e\u0442\u0438 \u043c\u0443\u0440\u0430\u0431\u0431\u04e3 \u0451\u0444\u0442 \u043d\u0430\u0448\u0443\u0434")
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        AvatarImage(m.photo, size = 96)
                        Spacer(Modifier.height(10.dp))
                        // Only a null name gets the dash; an empty or blank name is shown as is,
                        // unlike the rows below, which hide blank values.
                        Text(m.name ?: "—", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                        Spacer(Modifier.height(16.dp))

                        // These rows disappear entirely when country or formation is null or
                        // blank, so the column can shrink to just the photo and name.
                        infoRow("\u041a\u0438\u0448\u0432\u0430\u0440", m.country)
                        infoRow("\u0424\u043e\u0440\u043c\u0430\u0441\u0438\u044f\u0438 \u0431\u0430\u0440\u0442\u0430\u0440\u0438\u0434\u043e\u0448\u0442\u0430", m.preferredFormation)

                        // The team row appears only when the team has a non-null name. Tapping it
                        // calls onTeamClick only when the team id is also non-null; with a null
                        // id, the tap has no effect.
                        m.currentTeam?.name?.let { teamName ->
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
                                    .clickable { m.currentTeam.id?.let(onTeamClick) },
                                verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start,
                            ) {
                                Text("\u0414\u0430\u0441\u0442\u0430\u0438 \u04b7\u043e\u0440\u04e3: ", fontSize = 13.sp, color = textLight)
                                Text(teamName, fontSize = 13.sp, color = primaryGreen, fontWeight = FontWeight.SemiBold)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun infoRow(label: String, value: String?) {
    // A null, empty or whitespace-only value emits nothing, so no dangling label is shown.
    if (value.isNullOrBlank()) return
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.Top) {
        Text("$label: ", fontSize = 13.sp, color = textLight)
        Text(value, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
