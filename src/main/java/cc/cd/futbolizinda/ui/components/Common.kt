/*
 * Shared Compose pieces for the match screens: crest and avatar image loaders, loading, error and
 * empty placeholders, headers, a match card and a button, plus plain helpers that map status
 * strings to colours and labels, strip HTML, build media URLs and format kick-off times. MatchRow
 * is where most of these meet. It calls isLiveStatus to choose the live styling, statusLabel and
 * timeOnly for its footer, and CrestImage for both teams. groupedMatches feeds a lazy list by
 * bucketing matches by competition name, then emitting a CompetitionHeader item followed by one
 * MatchRow item per match.
 */
package cc.cd.futbolizinda.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.data.AppTime
import cc.cd.futbolizinda.network.dto.Match
import cc.cd.futbolizinda.ui.theme.borderLight
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.brandSecondary
import cc.cd.futbolizinda.ui.theme.cardLight
import cc.cd.futbolizinda.ui.theme.finishedGreen
import cc.cd.futbolizinda.ui.theme.highlight
import cc.cd.futbolizinda.ui.theme.liveRed
import cc.cd.futbolizinda.ui.theme.pausedOrange
import cc.cd.futbolizinda.ui.theme.primaryGreen
import cc.cd.futbolizinda.ui.theme.primaryLight
import cc.cd.futbolizinda.ui.theme.scheduledBlue
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textLight
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * Loads the crest through Coil with a crossfade into a square of size dp. Fit keeps the whole
 * crest visible inside the square, and the crest value is passed to the request unchanged.
 */
@Composable
fun CrestImage(crest: String?, size: Int = 32, modifier: Modifier = Modifier) {
    AsyncImage(
        model = ImageRequest.Builder(LocalContext.current).data(crest).crossfade(true).build(),
        contentDescription = null,
        modifier = modifier.size(size.dp),
        contentScale = ContentScale.Fit,
    )
}

/**
 * Same request as CrestImage, but Crop fills the square and the clip makes it a circle. The clip
 * comes before background, so the borderLight fill is also clipped to the circle and shows behind
 * a transparent or still-loading image.
 */
@Composable
fun AvatarImage(avatar: String?, size: Int = 88, modifier: Modifier = Modifier) {
    AsyncImage(
        model = ImageRequest.Builder(LocalContext.current).data(avatar).crossfade(true).build(),
        contentDescription = null,
        modifier = modifier.size(size.dp).clip(CircleShape).background(borderLight),
        contentScale = ContentScale.Crop,
    )
}

@Composable
fun LoadingBox(modifier: Modifier = Modifier) {
    // The spinner is centred in a full-width box padded 40dp on every side, so the placeholder
    // takes the indicator's height plus 80dp.
    Box(modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = primaryGreen)
    }
}

@Composable
fun ErrorBox(message: String, onClick: (() -> Unit)? = null, modifier: Modifier = Modifier) {
    Column(
        modifier.fillMaxWidth().padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Default.ErrorOutline, contentDescription = null, modifier = Modifier.size(40.dp), tint = textLight)
        Spacer(Modifier.height(10.dp))
        Text(message, color = textLight, fontSize = 13.sp, textAlign = TextAlign.Center)
        // The retry button and its spacer are added only when a callback is given; with null, just
        // the icon and message are shown.
        if (onClick != null) {
            Spacer(Modifier.height(12.dp))
            Button(onClick = onClick, colors = ButtonDefaults.buttonColors(containerColor = brandGreen)) { Text("") }
        }
    }
}

@Composable
fun EmptyBox(message: String, modifier: Modifier = Modifier) {
    // Same layout as ErrorBox with no action, a smaller icon and a shorter gap.
    Column(modifier.fillMaxWidth().padding(32.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(Icons.Default.Inbox, contentDescription = null, modifier = Modifier.size(36.dp), tint = textLight)
        Spacer(Modifier.height(8.dp))
        Text(message, color = textLight, fontSize = 13.sp, textAlign = TextAlign.Center)
    }
}

@Composable
fun SectionHeader(title: String, modifier: Modifier = Modifier, content: (@Composable () -> Unit)? = null) {
    // SpaceBetween keeps the title at the left edge and pushes any trailing content to the right;
    // with null content, only the title is laid out.
    Row(
        modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = textDark, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        content?.invoke()
    }
}

/**
 * Covers the same status strings as statusLabel. POSTPONED and SUSPENDED share one fixed colour,
 * and null or any unlisted status falls to the else colour.
 */
fun statusColor(status: String?): Color = when (status) {
    "IN_PLAY" -> liveRed
    "PAUSED" -> pausedOrange
    "FINISHED" -> finishedGreen
    "SCHEDULED", "TIMED" -> scheduledBlue
    "POSTPONED", "SUSPENDED" -> Color(0xFF9C27B0)
    "CANCELLED" -> Color(0xFFF44336)
    else -> Color(0xFF9E9E9E)
}

/**
 * IN_PLAY shows the minute with a prime when it is known, so minute 67 gives "67'"; otherwise it
 * shows a fixed label. Unlisted statuses are shown raw, and null becomes "-".
 */
fun statusLabel(status: String?, minute: Int?): String = when (status) {
    "IN_PLAY" -> if (minute != null) "$minute'" else "Дар ҳол"
    "PAUSED" -> "Танаффус"
    "FINISHED" -> "Анҷом ёфт"
    "SCHEDULED", "TIMED" -> "Оянда"
    "POSTPONED" -> "Ба таъхир афтод"
    "SUSPENDED" -> "Боздошта шуд"
    "CANCELLED" -> "Бекор шуд"
    else -> status ?: "-"
}

/**
 * PAUSED counts as live here, so MatchRow keeps its red border, badge and colours through a break
 * in play.
 */
fun isLiveStatus(status: String?) = status == "IN_PLAY" || status == "PAUSED"

@Composable
fun MatchRow(match: Match, onClick: () -> Unit, modifier: Modifier = Modifier, showStartTime: Boolean = false) {
    // A score is shown only when a full-time home score exists and the status is not SCHEDULED or
    // TIMED. A TIMED match that carries a score object still shows "VS" or the time, and a missing
    // away score is shown as 0.
    val showScore = match.score?.fullTime?.homeInt != null && match.status !in listOf("SCHEDULED", "TIMED")
    val liveNow = isLiveStatus(match.status)
    // Order matters here. clip comes before background, so the card fill is rounded. The border is
    // added through then only when live. clickable follows the clip, so the ripple stays inside
    // the rounded shape, and padding comes last, so the padded area is clickable too.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(cardLight)
            .then(
                if (liveNow) Modifier.border(
                    1.dp,
                    liveRed.copy(alpha = 0.55f),
                    RoundedCornerShape(12.dp),
                ) else Modifier,
            )
            .clickable(onClick = onClick)
            .padding(10.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // Centred red pill above the teams; the minute is appended when known, so minuteInt 45
        // gives "LIVE · 45'".
        if (liveNow) {
            Row(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .clip(RoundedCornerShape(10.dp))
                    .background(liveRed)
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Box(modifier = Modifier.size(6.dp).clip(CircleShape).background(Color.White))
                Spacer(Modifier.width(5.dp))
                Text(
                    "LIVE" + (match.minuteInt?.let { " · ${it}'" } ?: ""),
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
            Spacer(Modifier.height(6.dp))
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The home and away halves each take weight 1, so the score box stays centred whatever
            // the name lengths. The home name also carries weight 1 inside its half, so it is
            // ellipsized before it can push the crest out.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    match.homeTeam?.shortName ?: match.homeTeam?.name ?: "—",
                    modifier = Modifier.weight(1f),
                    color = textDark,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Spacer(Modifier.width(6.dp))
                CrestImage(match.homeTeam?.crest, 26)
            }
            // widthIn gives the centre box a minimum of 58dp, so "VS", a time and short scores
            // line up across rows; longer text can still widen it.
            Box(
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .widthIn(min = 58.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (liveNow) liveRed.copy(alpha = 0.12f) else highlight)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Only a score gets the larger 15sp font; "VS" and the time use 12sp.
                Text(
                    // showStartTime puts the kick-off time where a match not yet started shows "VS".
                    if (showScore) "${match.score?.fullTime?.homeInt ?: 0} - ${match.score?.fullTime?.awayInt ?: 0}"
                    else if (showStartTime) timeOnly(match.utcDate) else "VS",
                    color = if (liveNow) liveRed else primaryGreen,
                    fontSize = if (showScore) 15.sp else 12.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
            // Mirrors the home half: crest first, then the start-aligned name, cut to one line
            // with an ellipsis.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                CrestImage(match.awayTeam?.crest, 26)
                Spacer(Modifier.width(6.dp))
                Text(
                    match.awayTeam?.shortName ?: match.awayTeam?.name ?: "—",
                    color = textDark,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // Footer joins the status label and the parsed time, so a live match at minute 67 reads
        // like "67' · HH:MM". Red and bold are used only while live.
        Text(
            text = statusLabel(match.status, match.minuteInt) + " · " + timeOnly(match.utcDate),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = if (liveNow) liveRed else textLight,
            fontSize = 11.sp,
            fontWeight = if (liveNow) FontWeight.Bold else FontWeight.Normal,
        )
    }
}

@Composable
fun CompetitionHeader(name: String, emblem: String?, matchCount: Int? = null, modifier: Modifier = Modifier, soft: Boolean = false) {
    // soft changes only the start colour of the gradient to primaryLight; the end colour is always
    // brandSecondary.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(
                brush = Brush.horizontalGradient(
                    colors = if (soft) listOf(primaryLight, brandSecondary) else listOf(brandGreen, brandSecondary),
                ),
            )
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The emblem and its spacer appear only for a non-blank emblem, so a blank value leaves no
        // empty white disc or gap.
        if (!emblem.isNullOrBlank()) {
            Box(modifier = Modifier.size(22.dp).clip(CircleShape).background(Color.White), contentAlignment = Alignment.Center) {
                CrestImage(emblem, 16)
            }
            Spacer(Modifier.width(8.dp))
        }
        Text(
            name,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // The count suffix is drawn only when a count is passed; groupedMatches always passes the
        // group size.
        if (matchCount != null) {
            Text("$matchCount бозӣ", color = Color.White.copy(alpha = 0.9f), fontSize = 11.sp)
        }
    }
}

@Composable
fun ExtraLeaguesButton(
    expanded: Boolean,
    loading: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // enabled is false while loading, so onClick cannot fire again until loading turns false.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(48.dp),
        enabled = !loading,
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.outlinedButtonColors(containerColor = cardLight, contentColor = primaryGreen),
        border = BorderStroke(1.dp, primaryGreen),
    ) {
        // While loading, a small spinner and a fixed text replace the icon; otherwise the label
        // switches on expanded.
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), color = primaryGreen, strokeWidth = 2.dp)
            Spacer(Modifier.width(8.dp))
            Text("Боркунӣ...", fontWeight = FontWeight.SemiBold)
        } else {
            Icon(Icons.Default.Public, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text(
                if (expanded) "Пинҳон кардан" else "Лигаҳои иловагӣ",
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/** Группирует матчи по названию турнира. */
fun LazyListScope.groupedMatches(
    matches: List<Match>,
    keyPrefix: String,
    onMatchClick: (String) -> Unit,
    soft: Boolean = false,
    showStartTime: Boolean = false,
) {
    // linkedMapOf keeps groups in the order each competition first appears, and matches keep their
    // input order within a group. For example, input A1, B1, A2 gives group A (A1, A2), then group
    // B (B1).
    val groups = linkedMapOf<String, MutableList<Match>>()
    matches.forEach { match ->
        val name = match.competition?.name ?: "Лигаи номаълум"
        groups.getOrPut(name) { mutableListOf() }.add(match)
    }
    groups.forEach { (competitionName, groupMatches) ->
        item(key = "$keyPrefix-h-$competitionName") {
            CompetitionHeader(
                name = competitionName,
                emblem = groupMatches.firstOrNull()?.competition?.emblem,
                matchCount = groupMatches.size,
                modifier = Modifier.padding(top = 10.dp, bottom = 6.dp),
                soft = soft,
            )
        }
        // The rows are given no key, so their item identity follows position in the list rather
        // than the match id.
        items(groupMatches.size) { i ->
            val m = groupMatches[i]
            // remember keyed on the callback and the match returns the same lambda across
            // recompositions while both stay equal, so MatchRow gets a stable onClick.
            val onClick = remember(onMatchClick, m) { { onMatchClick(m.id) } }
            MatchRow(m, onClick = onClick, modifier = Modifier.padding(bottom = 6.dp), showStartTime = showStartTime)
        }
    }
}

/**
 * <br> and </p> become line breaks before the generic tag removal, which would otherwise delete
 * them with no break. Entities are decoded in one pass, so "&amp;nbsp;" becomes "&nbsp;" and not a
 * space. trim removes the newlines a final </p> leaves behind.
 */
fun stripHtmlTags(input: String): String =
    input
        .replace(Regex("<br\\s*/?>", RegexOption.IGNORE_CASE), "\n")
        .replace(Regex("</p>", RegexOption.IGNORE_CASE), "\n\n")
        .replace(Regex("<[^>]*>"), "")
        .replace("&nbsp;", " ")
        .replace("&amp;", "&")
        .replace("&quot;", "\"")
        .replace("&#039;", "'")
        .trim()

fun absoluteMediaUrl(path: String?): String? {
    // Null or blank input gives null rather than a bare base URL.
    if (path.isNullOrBlank()) return null
    // Absolute URLs pass through unchanged. The check is case-sensitive, so other spellings of the
    // scheme are treated as relative paths.
    if (path.startsWith("http://") || path.startsWith("https://")) return path
    // removePrefix strips a single leading slash, so "/img/a.png" and "img/a.png" both become the
    // base followed by "img/a.png".
    return "https://media.example/" + path.removePrefix("/")
}

fun timeOnly(utcDate: String?): String {
    // Null or blank input gives "-" without trying to parse.
    if (utcDate.isNullOrBlank()) return "-"
    return try {
        // A null parse result is turned into an exception so that it takes the same fallback path
        // as a parse failure.
        val z = AppTime.parse(utcDate) ?: throw IllegalArgumentException()
        // Hour and minute are zero-padded, so 9 and 5 give "09:05".
        String.format("%02d:%02d", z.hour, z.minute)
    } catch (_: Exception) {
        // Fallback for text that will not parse. For a string shaped like date, "T", hh:mm:ss, the
        // first 16 characters end at the minutes, so the result is "hh:mm". Without a "T",
        // substringAfter returns its whole input, so up to 16 raw characters are shown.
        utcDate.take(16).substringAfter("T").ifBlank { "-" }
    }
}
