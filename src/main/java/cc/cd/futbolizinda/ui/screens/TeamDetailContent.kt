/*
 * Builds the team detail screen as a top bar and a body that both read the same ApiResult state.
 * The title is fixed, and the bar's actions come from the loaded team. Both functions take the
 * State object rather than its value, so each reads state.value where it draws. On success the
 * body is a lazy list: a header, recent matches, upcoming matches and the squad grouped by
 * position. Taps pass manager, match and player ids to the caller's callbacks.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.network.dto.TeamDetail
import cc.cd.futbolizinda.ui.components.EmptyBox
import cc.cd.futbolizinda.ui.components.ErrorBox
import cc.cd.futbolizinda.ui.components.LoadingBox
import cc.cd.futbolizinda.ui.components.MatchRow
import cc.cd.futbolizinda.ui.components.SubTopBar

@Composable
internal fun TeamDetailTopBar(onBack: () -> Unit, state: State<ApiResult<TeamDetail?>>, teamId: String) {
    SubTopBar("Даста", onBack) { TeamDetailSubTopBarContent(state, teamId) }
}

@Composable
internal fun TeamDetailContent(
    padding: PaddingValues,
    onManagerClick: (String) -> Unit,
    onMatchClick: (String) -> Unit,
    onPlayerClick: (String) -> Unit,
    state: State<ApiResult<TeamDetail?>>,
) {
  Box(Modifier.padding(padding).fillMaxSize()) {
    when (val s = state.value) {
      is ApiResult.Loading -> LoadingBox()
      is ApiResult.Error -> ErrorBox(s.message)
      is ApiResult.Success -> {
        // A success with null data shows the empty message instead, and return@Box leaves the Box
        // content lambda, so no list is built.
        val d = s.data ?: run {
          EmptyBox("Маълумоти даста ёфт нашуд")
          return@Box
        }
        LazyColumn(contentPadding = PaddingValues(16.dp)) {
          item { TeamDetailHeader(d, onManagerClick) }
          // Each match section is added with its title only when its list has entries, so an empty
          // list never leaves a lone heading.
          if (d.last5.isNotEmpty()) {
            item { SectionTitle("Давраи охирин 5") }
            items(d.last5) { Box(Modifier.padding(bottom = 6.dp)) { MatchRow(it, { onMatchClick(it.id) }) } }
          }
          if (d.next5.isNotEmpty()) {
            item { SectionTitle("Бозиҳои оянда 5") }
            items(d.next5) { Box(Modifier.padding(bottom = 6.dp)) { MatchRow(it, { onMatchClick(it.id) }) } }
          }
          if (d.squad.isNotEmpty()) {
            item { SectionTitle("Таркиби дастаҳо") }
            // Players without any position are listed with the midfielders.
            val groups =
              d.squad.groupBy { it.groupPosition ?: it.position ?: "M" }
            // Groups appear in this fixed order, and only these four keys are read from the
            // grouping, so players under any other key are not listed. For example, a player with
            // groupPosition null and position "F" joins F, and one with both null joins M.
            listOf("G", "D", "M", "F").forEach { key ->
              val players = groups[key].orEmpty()
              if (players.isNotEmpty()) {
                item { PositionHeader(key) }
                // remember is keyed on the player and the callback, so the same click lambda is
                // reused across recompositions until either of them changes.
                items(players) { player ->
                  val onClick = remember(player, onPlayerClick) {
                    playerClick(player, onPlayerClick)
                  }
                  SquadPlayerRow(player, onClick)
                }
              }
            }
          }
          // The bottom spacer is always added, even when only the header is shown.
          item { Spacer(Modifier.height(24.dp)) }
        }
      }
    }
  }
}
