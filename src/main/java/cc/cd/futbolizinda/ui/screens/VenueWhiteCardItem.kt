/*
 * Shows a venue's details as rows inside a white card for a lazy-list item. Capacity, build year
 * and pitch size each appear only when their values are present. They are followed by a tappable
 * home-team row and a tappable map row. The class only holds the venue data, a URI handler and a
 * team-click callback, and tapping a row is the only thing that uses the handler or callback.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.cd.futbolizinda.network.dto.VenueDto
import cc.cd.futbolizinda.ui.components.CrestImage
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextLight

/**
 * Every property is a read-only val, so each recomposition draws straight from dto with no state
 * of its own.
 */
class VenueWhiteCardItem(
    private val dto: VenueDto,
    private val handler: UriHandler,
    private val onTeamClick: (teamId: String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        WhiteCard {
            // A null capacity or build year drops its row entirely rather than showing a
            // placeholder; capacity is passed through fmtThousands before the unit text is
            // appended.
            dto.capacity?.let { InfoLine("Гунҷоиш", "${fmtThousands(it)} нафар") }
            dto.builtYear?.let { InfoLine("Соли сохт", "$it") }
            // Pitch line — dropped when either side is missing.
            if (dto.pitchLengthM != null && dto.pitchWidthM != null) {
                // Both values are interpolated as they are, so a length of 105 and a width of 68
                // render as "105 × 68 м".
                InfoLine("Андозаи майдон", "${dto.pitchLengthM} × ${dto.pitchWidthM} м")
            }
            // Home team row — tapping opens the club; the club name is shown in the green accent.
            dto.homeTeam?.let { home ->
                Row(
                    Modifier.fillMaxWidth()
                        .clickable { home.id?.let(onTeamClick) }
                        .padding(vertical = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1f on the label takes the spare width, pushing crest and name to the
                    // row's end. If home.id is null, tapping the row still shows the click
                    // feedback but calls nothing.
                    Text(
                        "Дастаи соҳиб",
                        color    = TextLight,
                        fontSize = 14.sp,
                        modifier = Modifier.weight(1f),
                    )
                    CrestImage(home.crest, size = 22)
                    Spacer(Modifier.width(6.dp))
                    // A missing team name falls back to a dash, so the row still renders.
                    Text(
                        home.name ?: "—",
                        color      = PrimaryGreen,
                        fontSize   = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            // Map deep-link — hidden if either coordinate is missing.
            if (dto.latitude != null && dto.longitude != null) {
                Row(
                    Modifier.fillMaxWidth()
                        .clickable {
                            // Failures to open the map are ignored.
                            runCatching {
                                // The same coordinates fill both the marker parameters and the map
                                // fragment at zoom 16; for example, latitude 38.5 and longitude
                                // 68.78 produce ?mlat=38.5&mlon=68.78#map=16/38.5/68.78.
                                handler.openUri(
                                    "https://www.openstreetmap.org/?mlat=${dto.latitude}" +
                                        "&mlon=${dto.longitude}#map=16/${dto.latitude}/${dto.longitude}"
                                )
                            }
                        }
                        .padding(vertical = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "Харита",
                        color    = TextLight,
                        fontSize = 14.sp,
                        modifier = Modifier.weight(1f),
                    )
                    // The link text is fixed; the coordinates are carried only by the row's click
                    // handler.
                    Text(
                        "Кушодан дар харита ↗",
                        color      = PrimaryGreen,
                        fontSize   = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
