/*
 * Renders each group as one lazy-list card: a tinted header with the group label, then one row per
 * team showing its crest, name and a player count. The class holds the group list and a click
 * callback. A lazy list calls invoke with an index, invoke picks that group from the list, and a
 * tap on any team row passes that team to the callback.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.cd.futbolizinda.network.dto.WcGroup
import cc.cd.futbolizinda.network.dto.WcTeam
import cc.cd.futbolizinda.ui.components.CrestImage
import cc.cd.futbolizinda.ui.theme.cardLight
import cc.cd.futbolizinda.ui.theme.highlight
import cc.cd.futbolizinda.ui.theme.primaryGreen
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textLight

internal class WorldCupGroupItem(
    private val items: List<WcGroup>,
    private val onTeamClick: (WcTeam) -> Unit,
) {

    // One lazy-list entry: a card with the group header and a clickable row per team.
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items; an index out of range throws here instead of drawing an
        // empty card.
        val group = items[index]
        // clip comes before background, so the card color is painted only inside the rounded 14 dp
        // corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(cardLight),
        ) {
            // The header is a fixed string literal followed by the group field, drawn on the
            // highlight color across the full card width.
            Text(
                text = "\u0413\u0443\u0440\u04ef\u04b3\u0438 ${group.group}",
                modifier = Modifier
                    .fillMaxWidth()
                    .background(highlight)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                color = primaryGreen,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            // A group with an empty teams list shows only its header.
            for (team in group.teams) {
                // clickable comes before padding, so the whole padded row takes the tap, not only
                // its content.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onTeamClick(team) }
                        .padding(horizontal = 14.dp, vertical = 11.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CrestImage(team.crest, 26)
                    Spacer(Modifier.width(10.dp))
                    // weight(1f) gives the name all the space left after the crest and the count,
                    // which pushes the count to the right edge. A null name shows a fallback
                    // literal.
                    Text(
                        text = team.name ?: "\u2014",
                        modifier = Modifier.weight(1f),
                        color = textDark,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // A null player count is shown as 0, so a team with players = null reads "0"
                    // followed by the suffix literal.
                    Text(
                        text = "${team.players ?: 0} \u0431\u043e\u0437\u0438\u0433\u0430\u0440 \u203a",
                        color = textLight,
                        fontSize = 12.sp,
                    )
                }
            }
        }
    }
}
