/*
 * Builds the "my teams" screen as one lazy list: a header with an optional notification-permission
 * button, an upcoming-games section shown only while teams are followed, a counted list of
 * followed teams, and a trailing spacer. The composable only renders the lists and the loading
 * flag it is given. It shares two MutableState holders with the caller: it reads permGranted to
 * hide the permission button and writes confirmRemove when a trash icon is tapped. Navigation
 * leaves through the onSearch, onMatchClick and onTeamClick callbacks.
 */
package cc.cd.futbolizinda.ui.screens

import android.Manifest
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.data.FavTeam
import cc.cd.futbolizinda.data.PushPrefs
import cc.cd.futbolizinda.network.dto.Match
import cc.cd.futbolizinda.ui.components.CrestImage
import cc.cd.futbolizinda.ui.theme.CardLight
import cc.cd.futbolizinda.ui.theme.Orange
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextMuted
import kotlinx.coroutines.CoroutineScope

@Composable
private fun MyTeams(
    padding: PaddingValues,
    teams: List<FavTeam>, games: List<Match>, loading: Boolean,
    permGranted: MutableState<Boolean>,
    pushAvailable: Boolean,
    prefs: PushPrefs,
    app: FutboliZindaApp,
    context: Context,
    scope: CoroutineScope,
    permLauncher: ManagedActivityResultLauncher<String, Boolean>,
    onSearch: () -> Unit, onMatchClick: (String) -> Unit, onTeamClick: (String) -> Unit,
    confirmRemove: MutableState<FavTeam?>
) {
    // The outer padding is applied first, then 12dp of content padding; spacedBy puts 10dp between
    // every item, headers included.
    LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Column {
                Text("MIS EQUIPOS", color = TextDark, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.statusBarsPadding().padding(bottom = 6.dp))
                // offer the notification permission request while push is available but not granted
                if (pushAvailable && !permGranted.value) {
                    // The launcher's Boolean grant result goes to the callback it was created
                    // with, not to this screen, so the button only disappears once permGranted
                    // becomes true.
                    TextButton(onClick = { permLauncher.launch(Manifest.permission.POST_NOTIFICATIONS) }) { Text("Activar notificaciones") }
                }
            }
        }
        // With no followed teams the whole games section is skipped, so the user sees the
        // empty-state box rather than "Sin partidos próximos".
        if (teams.isNotEmpty()) {
            item {
                Text("JUEGOS PRÓXIMOS", color = TextMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp, modifier = Modifier.padding(top = 8.dp, bottom = 2.dp))
            }
            // The loading placeholder appears only while the list is empty; with loading=true and
            // three games already present, the three tiles stay on screen during the refresh.
            if (loading && games.isEmpty()) {
                item { NoGames("Cargando...") }
            } else if (games.isEmpty()) {
                item { NoGames("Sin partidos próximos") }
            } else {
                // LazyColumn keys must be unique across all items, so game keys get a "g" prefix
                // and team keys a "t" prefix: id 42 becomes "g42" and "t42" without colliding.
                items(games, key = { "g" + it.id }) { m -> MatchListTile(m, onMatchClick) }
            }
        }

        item {
            // The count comes straight from teams.size, so it reads "(0)" above the empty state.
            Text("MIS EQUIPOS (${teams.size})", color = TextMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp, modifier = Modifier.padding(top = 16.dp, bottom = 2.dp))
        }
        if (teams.isEmpty()) item {
            Box(Modifier.fillMaxWidth().height(160.dp), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Aún no sigues ningún equipo", color = TextDark, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                    Text("Ve a \"Buscar Equipo\" para agregar tus favoritos y ver sus partidos.",
                        color = TextMuted, fontSize = 12.sp, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 4.dp, start = 16.dp, end = 16.dp))
                    TextButton(onClick = onSearch) { Text("Buscar equipos →") }
                }
            }
        }
        items(teams, key = { "t" + it.id }) { team ->
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(CardLight)
                .clickable { onTeamClick(team.id) }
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
                // remember(team) keeps one lambda per team across recompositions. A tap removes
                // nothing; it only stores the team in confirmRemove for the caller to act on.
                IconButton(onClick = remember(team) { { confirmRemove.value = team } }) {
                    // trash icon for quick remove (confirms via dialog)
                    Icon(Icons.Default.Delete, contentDescription = "Quitar equipo", tint = Orange)
                }
            }
        }

        // Adds 12dp after the last row on top of the list's content padding.
        item { Spacer(Modifier.height(12.dp)) }
    }
}
