/*
 * Draws the centered block at the top of the team detail list: the crest at size 72, the team
 * name, the area name and an optional coach line. A missing area or coach drops its row, while a
 * missing name falls back to a dash. Tapping the coach line sends the coach id to the manager
 * callback.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.cd.futbolizinda.network.dto.TeamDetail
import cc.cd.futbolizinda.ui.components.CrestImage
import cc.cd.futbolizinda.ui.theme.textLight

@Composable
internal fun TeamDetailHeader(team: TeamDetail, onManagerClick: (String) -> Unit) {
  Column(Modifier.fillMaxWidth().padding(bottom = 16.dp), Arrangement.Top, Alignment.CenterHorizontally) {
    CrestImage(team.crest, 72)
    Spacer(Modifier.height(8.dp))
    Text(team.name ?: "—", fontSize = 18.sp, fontWeight = FontWeight.Bold)
    team.area?.name?.let { Text(it, color = textLight, fontSize = 12.sp) }
    // The row appears whenever a coach name exists, but the tap does nothing when coachId is null,
    // so the row can be visible yet inactive.
    team.coach?.let { coach ->
      Row(Modifier.padding(top = 6.dp).clickable { team.coachId?.let(onManagerClick) }, Arrangement.Start, Alignment.Top) {
        Text("Мураббӣ: ", color = textLight, fontSize = 13.sp)
        Text(coach, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
      }
    }
  }
}
