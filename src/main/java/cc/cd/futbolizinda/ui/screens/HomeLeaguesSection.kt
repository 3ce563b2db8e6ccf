/*
 * Renders the home tab's popular-leagues section: a header with an all-leagues action, then a
 * horizontally scrolling row of fixed-width league tiles. HomeLeaguesSection builds one
 * PopularLeagueCard per LeagueRef and turns each tile's tap into a call to onLeagueClick with that
 * league's id. Each card shows the crest through CrestImage inside a white circle, above a centred
 * name.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.cd.futbolizinda.network.dto.LeagueRef
import cc.cd.futbolizinda.ui.components.CrestImage
import cc.cd.futbolizinda.ui.theme.CardLight
import cc.cd.futbolizinda.ui.theme.TextDark

/**
 * Declared on LazyItemScope, so it can only be called from inside a lazy list item; the receiver
 * itself is not used in the body.
 */
@Composable
internal fun LazyItemScope.HomeLeaguesSection(
    leagues: State<List<LeagueRef>>,
    onLeagueClick: (String) -> Unit,
    onAllLeaguesClick: () -> Unit,
) {
    Column {
        // The title is a fixed string, and the header's action goes straight to onAllLeaguesClick.
        HomeSectionHeader("Лигаҳои машҳури ҷаҳон", onAllLeaguesClick)
        // The 14dp content padding insets the first and last tiles while still letting them scroll
        // to the edges; tiles sit 10dp apart.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The state is read here so only the row content depends on it
            val leagueList = leagues.value
            // Each tile opens its league by id. An empty list leaves the header above an empty
            // row.
            items(leagueList) { l ->
                PopularLeagueCard(name = l.name ?: "", logo = l.emblem, onClick = { onLeagueClick(l.id) })
            }
        }
    }
}

/** A league's tile in the home tab's row: its crest in a white ring and its name. */
@Composable
internal fun PopularLeagueCard(name: String, logo: String?, onClick: () -> Unit) {
    // The clip comes before background and clickable, so the rounded corners bound both the fill
    // and the touch ripple. The padding comes last, so it falls inside the clickable area.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .width(84.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(CardLight)
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 10.dp),
    ) {
        // The logo goes to CrestImage as it is, so a null emblem reaches it unchanged, and the
        // white circle still shows behind it.
        Box(
            Modifier
                .size(46.dp)
                .clip(CircleShape)
                .background(Color.White),
            contentAlignment = Alignment.Center,
        ) { CrestImage(logo, 34) }
        Spacer(Modifier.height(6.dp))
        // A long name wraps to two lines and then ends in an ellipsis. A null name arrives as an
        // empty string, which leaves the spacer and crest in place.
        Text(
            name,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            color = TextDark,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
