/*
 * Builds the "my teams" screen as one lazy list: the push-preferences card (with the
 * notification-permission prompt), an upcoming-games section shown only while teams are followed,
 * a counted list of followed teams (or a search prompt when there are none), and a trailing
 * spacer. The composable only renders the lists and the loading flag it is given. It shares two
 * MutableState holders with the caller: the push card reads permGranted, and a trash icon writes
 * confirmRemove. Navigation leaves through the onSearch, onMatchClick and onTeamClick callbacks.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.data.FavTeam
import cc.cd.futbolizinda.data.PushPrefs
import cc.cd.futbolizinda.network.dto.Match
import cc.cd.futbolizinda.ui.components.CrestImage
import cc.cd.futbolizinda.ui.components.EmptyBox
import cc.cd.futbolizinda.ui.components.LoadingBox
import cc.cd.futbolizinda.ui.components.MatchRow
import cc.cd.futbolizinda.ui.components.SectionHeader
import cc.cd.futbolizinda.ui.theme.CardLight
import cc.cd.futbolizinda.ui.theme.Orange
import cc.cd.futbolizinda.ui.theme.TextDark
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun MyTeams(
    padding: PaddingValues,
    teams: State<List<FavTeam>>, games: List<Match>, loading: Boolean,
    permGranted: MutableState<Boolean>,
    pushAvailable: Boolean,
    prefs: State<PushPrefs>,
    app: FutboliZindaApp,
    context: Context,
    scope: CoroutineScope,
    permLauncher: ManagedActivityResultLauncher<String, Boolean>,
    onSearch: () -> Unit, onMatchClick: (String) -> Unit, onTeamClick: (String) -> Unit,
    confirmRemove: MutableState<FavTeam?>,
) {
    // The outer padding is applied first, then 12dp of content padding; spacedBy puts 10dp between
    // every item, headers included.
    LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The push card: a note when push is unavailable, the permission prompt, or the switches.
        item { with(PushCardItem(pushAvailable, permLauncher, scope, app, prefs, context, permGranted)) { invoke() } }
        // With no followed teams the whole games section is skipped, so the user sees the
        // search prompt rather than an empty games note.
        if (teams.value.isNotEmpty()) {
            item { SectionHeader("📅 Бозиҳои наздик") }
            // The loading placeholder appears only while the list is empty; with loading=true and
            // three games already present, the three rows stay on screen during the refresh.
            if (loading && games.isEmpty()) {
                item { LoadingBox() }
            } else if (games.isEmpty()) {
                item { EmptyBox("Имрӯз ва фардо бозӣ нест") }
            } else {
                // LazyColumn keys must be unique across all items, so game keys get a "g" prefix
                // and team keys a "t" prefix: id 42 becomes "g42" and "t42" without colliding.
                items(games, key = { "g" + it.id }) { m ->
                    MatchRow(m, onClick = MatchClickAction(onMatchClick, m), showStartTime = true)
                }
            }
        }

        item { with(TeamsHeaderItem(teams)) { invoke() } }
        if (teams.value.isEmpty()) item { with(SearchPromptItem(onSearch)) { invoke() } }
        items(teams.value, key = { "t" + it.id }) { team ->
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(CardLight)
                .clickable(onClick = TeamClickAction(onTeamClick, team))
                .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // A blank crest string is passed to CrestImage as null.
                CrestImage(team.crest.ifBlank { null }, 34)
                Spacer(Modifier.width(12.dp))
                // A blank name falls back to the id, for example "#86"; weight(1f) gives the text
                // the leftover width and ellipsizes it so the trash icon is never pushed off the
                // row.
                Text(team.name.ifBlank { "#" + team.id }, color = TextDark, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                // A tap removes nothing; it only stores the team in confirmRemove for the caller's
                // confirmation dialog.
                IconButton(onClick = RemoveTeamAction(team, confirmRemove)) {
                    Icon(Icons.Default.Delete, contentDescription = "Хориҷ кардани даста", tint = Orange)
                }
            }
        }

        // Adds 12dp after the last row on top of the list's content padding.
        item { Spacer(Modifier.height(12.dp)) }
    }
}
