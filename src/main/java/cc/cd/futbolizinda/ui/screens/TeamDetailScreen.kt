/*
 * Shows one team's detail page. The screen gets a TeamDetailViewModel through the app factory and
 * asks it to load the given team. It then hands the view model's state to a top bar and a content
 * composable, together with the navigation callbacks. A snackbar host is created for the screen
 * and shared with descendants through LocalSnackbar. Each squad player appears as a clickable row
 * with avatar, name, nationality and shirt number.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.network.dto.SquadPlayer
import cc.cd.futbolizinda.ui.components.AvatarImage
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.BgLight
import cc.cd.futbolizinda.ui.theme.TextLight

@Composable
fun TeamDetailScreen(
    teamId: String,
    onBack: () -> Unit,
    onPlayerClick: (String) -> Unit,
    onManagerClick: (String) -> Unit,
    onMatchClick: (String) -> Unit,
) {
    val factory = rememberAppFactory()
    val vm: TeamDetailViewModel = viewModel(factory = factory)

    // Keyed on teamId, so loading starts once on entry and again only when the id changes, not on
    // every recomposition.
    LaunchedEffect(teamId) { vm.ensureLoaded(teamId) }

    // The State object itself is passed down rather than its value, so the reads, and the
    // recompositions they trigger, happen inside the top bar and the content.
    val state = vm.state.collectAsState()
    // Remembered so the same host, with any snackbar queued on it, survives recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    // Lets any descendant show a message through this screen's host without the host being passed
    // as a parameter.
    CompositionLocalProvider(LocalSnackbar provides snackbarHostState) {
        Scaffold(
            topBar = { TeamDetailTopBar(onBack, state, teamId) },
            snackbarHost = { TeamDetailSnackbarHost(snackbarHostState) },
            containerColor = BgLight,
        ) { padding ->
            TeamDetailContent(
                padding = padding,
                onManagerClick = onManagerClick,
                onMatchClick = onMatchClick,
                onPlayerClick = onPlayerClick,
                state = state,
            )
        }
    }
}

// Maps a one-letter position code to its group heading; unknown codes are shown as is.
internal fun positionLabel(pos: String): String = when (pos) {
    "D" -> "Муҳофизон"
    "M" -> "Ниммуҳофизон"
    "F" -> "Ҳамлагарон"
    "G" -> "Дарвозабонон"
    else -> pos
}

@Composable
internal fun SquadPlayerRow(player: SquadPlayer, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AvatarImage(player.photo, size = 36)
        Spacer(Modifier.width(10.dp))
        // Weight 1f gives the text column all the leftover width, which keeps the shirt number at
        // the row's end.
        Column(modifier = Modifier.weight(1f)) {
            // A missing name shows a dash, while a missing nationality or shirt number leaves that
            // text out entirely.
            Text(player.name ?: "—", fontSize = 13.sp, fontWeight = FontWeight.Medium)
            player.nationality?.let {
                Text(it, fontSize = 11.sp, color = TextLight)
            }
        }
        player.shirtNumber?.let {
            Text(it, fontSize = 13.sp, color = TextLight)
        }
    }
}
