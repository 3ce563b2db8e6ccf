/*
 * Renders a match's lineups tab: a striped 2D pitch with both starting elevens placed by
 * formation, then coach cards, then two side-by-side squad lists with benches. LineupsPitchTab
 * builds one per-player icon map from the match events with buildIcons, cached per data, and
 * passes it to every player widget. That way goals, assists, cards and substitution minutes appear
 * both on the pitch and in the lists. pitchPositions turns a formation string into percentage
 * coordinates, which are scaled to the measured pitch size. Home is drawn in the bottom half and
 * listed on the left; away is drawn in the top half and listed on the right, with every row
 * mirrored.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.cd.futbolizinda.network.dto.LineupPlayer
import cc.cd.futbolizinda.network.dto.LineupSide
import cc.cd.futbolizinda.network.dto.MatchDetailResponse
import cc.cd.futbolizinda.network.dto.toFlexDouble
import cc.cd.futbolizinda.ui.components.CrestImage
import cc.cd.futbolizinda.ui.components.EmptyBox
import cc.cd.futbolizinda.ui.theme.accentOrange
import cc.cd.futbolizinda.ui.theme.borderLight
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.brandSecondary
import cc.cd.futbolizinda.ui.theme.cardLight
import cc.cd.futbolizinda.ui.theme.highlight
import cc.cd.futbolizinda.ui.theme.primaryGreen
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textLight

import coil.compose.SubcomposeAsyncImage

import kotlin.math.max

// 2D футбольное поле (зелёные зебры + белые линии) и под ним список составов + скамейка.
private val PitchLight = Color(0xFF3A9D4F)
/**
 * Second stripe colour; the canvas alternates PitchLight and PitchDark across ten horizontal
 * bands.
 */
private val PitchDark = Color(0xFF359148)
/**
 * Semi-transparent white (alpha 0x99), so the stripes show through the markings.
 */
private val PitchLine = Color(0x99FFFFFF)

// Раскладка линий по формации, вратарь отдельно; x — поперёк поля, y — глубина линии (в процентах).
private fun pitchPositions(xi: List<LineupPlayer>, formation: String?, home: Boolean): List<PitchPos> {
    // Non-numeric and non-positive parts are dropped. For example, "4-4-2" gives [4, 4, 2], while
    // null, "" or "x" give an empty list, which triggers the default below.
    val lines = formation?.split("-")?.mapNotNull { it.trim().toIntOrNull() }?.filter { it > 0 } ?: emptyList()
    // A one-player goalkeeper row is always prepended; an unusable formation falls back to 4-3-3.
    val rows = listOf(1) + (if (lines.isEmpty()) listOf(4, 3, 3) else lines)
    // Used to spread rows evenly. With one row the divisor below is clamped to 1, so there is no
    // division by zero.
    val total = rows.size
    // Home rows start near the bottom edge and move up; away rows start near the top and move
    // down. Neither side crosses its own half, which ends at 54% or 46%.
    val startY = if (home) 95f else 5f
    // Last-row depth, kept just short of the halfway line at 50%, so the two sides' forwards do
    // not overlap.
    val endY = if (home) 54f else 46f
    // Negative for home and positive for away, so the same formula below walks in the right
    // direction. Worked example for home 4-4-2: rows [1,4,4,2], the step is -41/3, and y values
    // are 95, 81.3, 67.7 and 54.
    val span = endY - startY
    // Total horizontal width, in percent, that a row of n players occupies. Counts above 5 fall
    // back to 76.
    val lineSpread = mapOf(1 to 0f, 2 to 30f, 3 to 52f, 4 to 76f, 5 to 82f)
    // Cursor into xi, shared across rows, so players fill the rows in list order: goalkeeper
    // first, then each line.
    var idx = 0
    return buildList {
        // li is the row index from the own goal outward.
        rows.forEachIndexed { li, count ->
            val y = startY + li * (span / max(1, total - 1))
            // Width this row spans across the pitch.
            val sh = lineSpread[count] ?: 76f
            // Leftmost x, which centres the row on 50%.
            val left = 50f - sh / 2f
            // If the formation has fewer slots than xi, the remaining players are not placed.
            for (c in 0 until count) {
                // Stops once xi is exhausted, so a short list leaves later slots empty instead of
                // throwing.
                if (idx >= xi.size) break
                // Equal spacing across the span. For a row of 4: left = 12 and the step is 76/3,
                // giving x = 12, 37.3, 62.7 and 88. A single player sits at the centre.
                val x = if (count == 1) 50f else left + c * (sh / (count - 1))
                // Percent coordinates only; the caller multiplies them by the real pitch size.
                add(PitchPos(xi[idx], x, y)); idx++
            }
        }
    }
}

/**
 * Case- and whitespace-insensitive key, so "  Ali   Karim" and "ali karim" match. Used on both
 * sides of the assist lookup in buildIcons.
 */
private fun normName(s: String) = s.trim().lowercase().replace(Regex("\\s+"), " ")

// Значки событий по playerId; ассист сопоставляется по имени из assist.name с составами,
// плюс минуты замен.
private fun buildIcons(data: MatchDetailResponse): Map<String, PlayerIcons> {
    // Keyed by player id. Entries are created lazily by pi, so only players with at least one
    // event get an entry.
    val map = HashMap<String, PlayerIcons>()
    fun pi(id: String) = map.getOrPut(id) { PlayerIcons() }
    // Covers the starting eleven and bench of both sides. Every non-blank name candidate of a
    // player points to that player's id. If two players share a normalised name, the one indexed
    // last (away after home) wins.
    val nameIndex = HashMap<String, String>() // нормализованное имя -> playerId
    // A missing side is skipped by the let below.
    for (side in listOf(data.lineups?.home, data.lineups?.away)) {
        side?.let {
            (it.startingXi + it.bench).forEach { p ->
                val pid = p.id ?: return@forEach
                // Several candidates per player let an assist name match whichever spelling the
                // event uses.
                p.nameCandidates.filter { n -> n.isNotBlank() }.forEach { n -> nameIndex[normName(n)] = pid }
            }
        }
    }
    // Events are folded in list order, so counts accumulate and flags stay set once raised.
    for (e in data.events) {
        // Goals and cards are credited by the event player's id. A blank or absent id skips them,
        // but the substitution and assist checks below still run.
        val pid = e.player?.id
        // Penalties and own goals add to the same goal counter as ordinary goals. Other types add
        // nothing here.
        if (pid != null && pid.isNotBlank()) when (e.type) {
            "GOAL", "PENALTY" -> pi(pid).goals++
            "OWN_GOAL" -> pi(pid).goals++
            "YELLOW_CARD" -> pi(pid).yellow = true
            "RED_CARD" -> pi(pid).red = true
        }
        // Substitutions use their own in/out ids rather than e.player. If the same player has two
        // entries, the later minute overwrites the earlier one.
        if (e.type == "SUBSTITUTION") {
            // Stores the minute as given, possibly null, which then shows no badge.
            e.subInId?.takeIf { it.isNotBlank() }?.let { pi(it).subIn = e.minute }
            e.subOutId?.takeIf { it.isNotBlank() }?.let { pi(it).subOut = e.minute }
        }
        // Assists carry only a name, so they are resolved through nameIndex. An unknown name is
        // silently not counted.
        e.assist?.name?.takeIf { it.isNotBlank() }?.let { aName ->
            nameIndex[normName(aName)]?.let { apid -> pi(apid).assists++ }
        }
    }
    // Players absent from this map show no badges.
    return map
}

/**
 * Bands are inclusive at the lower bound: 7.0 is light green and 6.99 is orange. Anything below 6,
 * including negatives, is red.
 */
private fun ratingColor(r: Double) = when {
    r >= 8.0 -> Color(0xFF1B5E20)
    r >= 7.0 -> Color(0xFF43A047)
    r >= 6.0 -> Color(0xFFFB8C00)
    else -> Color(0xFFE53935)
}

/**
 * Shows an empty placeholder only when both sides are missing. With one side present, the other
 * side's pitch half, coach cell and column are left blank.
 */
@Composable
fun LineupsPitchTab(
    data: MatchDetailResponse,
    onPlayerClick: (String) -> Unit,
    onManagerClick: (String) -> Unit,
    fillWidth: Boolean = false,
) {
    // Home is drawn in the bottom half of the pitch and in the left column.
    val home = data.lineups?.home
    val away = data.lineups?.away
    // Early return, so nothing below runs and no scroll state is created.
    if ((home == null && away == null)) { EmptyBox("Таркиб дастрас нест"); return }

    // Recomputed only when data changes, not on every recomposition.
    val icons = remember(data) { buildIcons(data) }
    // Team names fall back from the short name to the full name and then to a fixed label, so the
    // header and columns never get null.
    val homeTeam = data.match?.homeTeam
    val awayTeam = data.match?.awayTeam
    val homeName = homeTeam?.shortName ?: homeTeam?.name ?: "Мизбон"
    val awayName = awayTeam?.shortName ?: awayTeam?.name ?: "Меҳмон"

    // With fillWidth the column neither fills the height nor scrolls itself; otherwise it takes
    // the full size and scrolls vertically.
    Column(
        modifier = if (fillWidth) Modifier.fillMaxWidth()
        else Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
    ) {
        // формации ● слева/справа
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The home formation sits left and the away formation right, each with equal weight,
            // so long names do not push each other off screen.
            Text("● $homeName ${home?.formation ?: ""}", color = primaryGreen, fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            Text("${away?.formation ?: ""} $awayName ●", color = accentOrange, fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold, textAlign = TextAlign.End, modifier = Modifier.weight(1f))
        }

        // само поле
        BoxWithConstraints(
            modifier = Modifier
                .padding(horizontal = 6.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp)),
        ) {
            // Measured pitch width, used both for the height and for turning percent x into dp
            // offsets.
            val pW = maxWidth
            // высота поля пропорциональна ширине, но не меньше 720dp
            val pH = (pW * 7f / 3f).coerceAtLeast(720.dp)
            // The canvas and the player widgets share this box, so their percent coordinates refer
            // to the same area.
            Box(modifier = Modifier.fillMaxWidth().height(pH)) {
                Canvas(Modifier.matchParentSize()) {
                    // Ten equal bands of alternating colour, drawn top to bottom.
                    val rows = 10
                    val rh = size.height / rows
                    for (i in 0 until rows) {
                        drawRect(if (i % 2 == 0) PitchLight else PitchDark,
                            topLeft = Offset(0f, i * rh), size = Size(size.width, rh))
                    }
                    // Shared outline style for the centre circle and the two boxes.
                    val stroke = Stroke(width = 2.dp.toPx())
                    // Halfway line at exactly 50% height, matching the 54% and 46% limits used in
                    // pitchPositions.
                    drawLine(PitchLine, Offset(0f, size.height / 2), Offset(size.width, size.height / 2),
                        strokeWidth = 2.dp.toPx())
                    // The radius is a fixed 40dp rather than proportional, so the circle keeps its
                    // size on tall pitches.
                    drawCircle(PitchLine, radius = 40.dp.toPx(), center = Offset(size.width / 2, size.height / 2),
                        style = stroke)
                    // The boxes span 36% of the width and 7% of the height, centred horizontally.
                    val boxW = size.width * 0.36f
                    val boxH = size.height * 0.07f
                    // Top box, nudged 2px above the edge so its goal-line side sits at the clipped
                    // border rather than inside the pitch.
                    drawRect(PitchLine,
                        topLeft = Offset((size.width - boxW) / 2, -2f),
                        size = Size(boxW, boxH), style = stroke)
                    // Bottom box, mirrored with the same 2px nudge past the lower edge.
                    drawRect(PitchLine,
                        topLeft = Offset((size.width - boxW) / 2, size.height - boxH + 2f),
                        size = Size(boxW, boxH), style = stroke)
                }

                // Each marker is shifted left by 32dp, half of PitchPlayer's 64dp width, so it is
                // centred on its x. For example, x = 12% on a 360dp pitch gives 43.2 - 32 =
                // 11.2dp. The 30dp vertical shift roughly centres the avatar on y.
                home?.let { side ->
                    pitchPositions(side.startingXi, side.formation, true).forEach { pos ->
                        PitchPlayer(pos, icons, brandGreen, Modifier
                            .offset(x = pW * (pos.x / 100f) - 32.dp, y = pH * (pos.y / 100f) - 30.dp),
                            onPlayerClick)
                    }
                }
                // Away players use the top-half layout and the secondary colour for their photo
                // fallback.
                away?.let { side ->
                    pitchPositions(side.startingXi, side.formation, false).forEach { pos ->
                        PitchPlayer(pos, icons, brandSecondary, Modifier
                            .offset(x = pW * (pos.x / 100f) - 32.dp, y = pH * (pos.y / 100f) - 30.dp),
                            onPlayerClick)
                    }
                }
            }
        }

        // мураббӣ слева/справа
        val homeCoach = home?.coach?.name
        // The coach row appears only if at least one side has a coach name.
        val awayCoach = away?.coach?.name
        // When only one coach exists, CoachCell leaves a weighted spacer, so the present coach
        // stays in its own half.
        if (homeCoach != null || awayCoach != null) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both cells get equal weight, splitting the row in half regardless of content.
                CoachCell(home, alignEnd = false, modifier = Modifier.weight(1f), onManagerClick = onManagerClick)
                CoachCell(away, alignEnd = true, modifier = Modifier.weight(1f), onManagerClick = onManagerClick)
            }
        }

        // списки составов: хозяева | разделитель | гости
        Row(
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(cardLight)
                .padding(8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Home list on the left and away list on the right; the right one has its contents
            // mirrored.
            LineupColumn(homeName, homeTeam?.crest, home, icons, alignEnd = false,
                modifier = Modifier.weight(1f), onPlayerClick = onPlayerClick)
            // One-dp divider. fillMaxHeight stretches it to the height of the row's tallest
            // column.
            Box(Modifier.width(1.dp).fillMaxHeight().background(borderLight))
            LineupColumn(awayName, awayTeam?.crest, away, icons, alignEnd = true,
                modifier = Modifier.weight(1f), onPlayerClick = onPlayerClick)
        }
        // Bottom space after the lists.
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * The size is in dp. The same number also sets the fallback letter's size.
 */
@Composable
private fun PlayerPhoto(p: LineupPlayer, size: Int, fallbackBg: Color) {
    // Loads p.photo into a circle on a grey background. If loading fails, it shows the
    // team-coloured initial instead.
    SubcomposeAsyncImage(
        model = p.photo,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = Modifier.size(size.dp).clip(CircleShape).background(Color(0xFFDDDDDD)),
        error = {
            Box(Modifier.fillMaxSize().background(fallbackBg), contentAlignment = Alignment.Center) {
                // Shows the first character of the name, or "?" with no name. Example: size 42
                // gives about 16.2sp.
                Text((p.player ?: "?").take(1).uppercase(), color = Color.White,
                    fontSize = (size / 2.6f).sp, fontWeight = FontWeight.Bold)
            }
        },
    )
}

/**
 * One player marker on the pitch, 64dp wide. Its position comes entirely from the modifier passed
 * in by the caller.
 */
@Composable
private fun PitchPlayer(
    pos: PitchPos,
    icons: Map<String, PlayerIcons>,
    fallbackBg: Color,
    modifier: Modifier,
    onPlayerClick: (String) -> Unit,
) {
    // A missing rating hides the rating badge, and a missing id disables the click and hides the
    // event badges.
    val p = pos.player
    val rating = p.rating.toFlexDouble()
    // Null when the player has no id or no events.
    val pi = p.id?.let { icons[it] }
    // The click is enabled only with an id, so callers always receive a non-null player id.
    Column(
        modifier = modifier
            .width(64.dp)
            .clickable(enabled = p.id != null) { p.id?.let(onPlayerClick) },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // аватар + рейтинг (правый низ)
        Box(modifier = Modifier.size(64.dp, 46.dp), contentAlignment = Alignment.Center) {
            // A 42dp photo inside a 44dp circle with a 2dp white border, giving a ring around the
            // image.
            Box(
                modifier = Modifier.size(44.dp).clip(CircleShape).border(2.dp, Color.White, CircleShape),
                contentAlignment = Alignment.Center,
            ) { PlayerPhoto(p, 42, fallbackBg) }

            // The rating badge is drawn after the photo, so it overlaps the photo's lower right.
            if (rating != null) {
                // Rating badge in the lower right, coloured by ratingColor's bands.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 2.dp)
                        .clip(RoundedCornerShape(9.dp))
                        .background(ratingColor(rating))
                        .border(1.dp, Color.White, RoundedCornerShape(9.dp))
                        .padding(horizontal = 3.dp, vertical = 1.dp),
                ) {
                    // One decimal, formatted with the default locale, so the separator may be a
                    // comma.
                    Text("%.1f".format(rating), color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
            // значки событий в левом нижнем углу
            if (pi != null) {
                // Badges stack vertically here because EventBadges emits bare boxes into whatever
                // layout calls it.
                Column(modifier = Modifier.align(Alignment.BottomStart), verticalArrangement = Arrangement.spacedBy(1.dp), horizontalAlignment = Alignment.Start) {
                    // Compact mode draws smaller text and a white border for contrast on the green
                    // pitch.
                    EventBadges(pi, compact = true)
                }
            }
        }
        // подпись с тенью
        Text(
            text = "(${p.number ?: "?"}) ${p.player ?: "—"}",
            color = Color.White,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            style = androidx.compose.ui.text.TextStyle(
                shadow = androidx.compose.ui.graphics.Shadow(Color.Black, Offset(0f, 1f), 4f),
            ),
            textAlign = TextAlign.Center,
            maxLines = 1,
            modifier = Modifier
                .widthIn(max = 82.dp)
                .basicMarquee(iterations = Int.MAX_VALUE, initialDelayMillis = 1200),
        )
    }
}

// Значки событий игрока; compact — уменьшенный вид с белой рамкой для поля.
@Composable
private fun EventBadges(pi: PlayerIcons, compact: Boolean) {
    // Text size is 9sp in compact mode and 11sp otherwise.
    val tSize = (if (compact) 9 else 11).sp
    // A local helper: each badge is a rounded box, with a semi-black background by default.
    @Composable
    fun badge(text: String, bg: Color = Color(0xA6000000)) {
        // No layout wrapper of its own, so badges follow the caller's arrangement: a column on the
        // pitch, a row in the lists.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(bg)
                .then(if (compact) Modifier.border(1.dp, Color.White, RoundedCornerShape(8.dp)) else Modifier)
                .padding(horizontal = 3.dp),
        ) { Text(text, color = Color.White, fontSize = tSize) }
    }
    // The count is appended only from 2 up. A single goal shows just the icon; 3 goals show the
    // icon followed by 3.
    if (pi.goals > 0) badge("⚽" + (if (pi.goals > 1) "${pi.goals}" else ""))
    // Assists follow the same rule of showing a count only from 2 up.
    if (pi.assists > 0) badge("🅰" + (if (pi.assists > 1) "${pi.assists}" else ""))
    // Cards are flags, so several yellows still show one badge.
    if (pi.yellow) badge("🟨")
    // The red card badge is independent of the yellow one, so both can appear together.
    if (pi.red) badge("🟥")
    // Substitution badges appear only when a minute was recorded. Green marks coming on and red
    // marks going off, both with the minute.
    pi.subIn?.let { badge("▲$it'", Color(0xFF2E7D32)) }
    // A player who came on and later went off gets both badges.
    pi.subOut?.let { badge("▼$it'", Color(0xFFC62828)) }
}

/**
 * One coach card. It is mirrored when alignEnd is true and is clickable only when the coach has an
 * id.
 */
@Composable
private fun CoachCell(
    side: LineupSide?,
    alignEnd: Boolean,
    modifier: Modifier,
    onManagerClick: (String) -> Unit,
) {
    // A missing side, coach or name renders only the weighted spacer, which keeps the layout
    // balanced.
    val coach = side?.coach
    val coachName = coach?.name
    // Returns early, so the non-null coach and coachName are guaranteed in the rest of the
    // function.
    if (coach == null || coachName == null) { Spacer(modifier); return }
    // Clicking passes the coach id to onManagerClick.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(cardLight)
            .clickable(enabled = coach.id != null) { coach.id?.let(onManagerClick) }
            .padding(8.dp),
        horizontalArrangement = if (alignEnd) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // фото и подпись; у гостей порядок зеркальный
        val photo: @Composable () -> Unit = {
            SubcomposeAsyncImage(model = coach.photo, contentDescription = null, contentScale = ContentScale.Crop,
                modifier = Modifier.size(36.dp).clip(CircleShape).background(highlight),
                error = {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // Falls back to the coach's initial on a highlight background when the
                        // photo fails to load.
                        Text((coach.name ?: "?").take(1).uppercase(), color = textDark, fontSize = 14.sp,
                            fontWeight = FontWeight.Bold)
                    }
                })
        }
        // Label above the name, aligned to the cell's outer edge.
        val info: @Composable () -> Unit = {
            Column(horizontalAlignment = if (alignEnd) Alignment.End else Alignment.Start) {
                // Fixed caption above the coach name.
                Text("Мураббӣ", color = textLight, fontSize = 10.sp)
                // A long name is cut with an ellipsis instead of wrapping.
                Text(coachName, color = textDark, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // The away cell puts the text first and the photo at the far right, mirroring the home
        // cell.
        if (alignEnd) {
            // weight with fill = false lets the text shrink to make room for the photo but not
            // stretch, so the group stays packed at the end.
            Box(modifier = Modifier.weight(1f, fill = false), contentAlignment = Alignment.TopStart) { info() }
            // Fixed 8dp gap between the text and the photo.
            Spacer(Modifier.width(8.dp))
            // The photo comes last, on the outer edge, for the away side.
            photo()
        } else {
            // The home side shows the photo first, at the left edge.
            photo()
            // Same 8dp gap as on the away side.
            Spacer(Modifier.width(8.dp))
            // Same shrink-but-not-stretch rule for the home text.
            Box(modifier = Modifier.weight(1f, fill = false), contentAlignment = Alignment.TopStart) { info() }
        }
    }
}

/**
 * One team's list: a crest and name header, the starting eleven, then the bench under a caption if
 * there is one.
 */
@Composable
private fun LineupColumn(
    teamName: String,
    crest: String?,
    side: LineupSide?,
    icons: Map<String, PlayerIcons>,
    alignEnd: Boolean,
    modifier: Modifier,
    onPlayerClick: (String) -> Unit,
) {
    // Aligns every row to the outer edge of its half.
    Column(modifier = modifier.padding(horizontal = 4.dp),
        horizontalAlignment = if (alignEnd) Alignment.End else Alignment.Start) {
        // заголовок: герб и название команды
        Row(modifier = Modifier.padding(bottom = 6.dp), verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start) {
            // The crest sits at the outer edge: left of the name for home, right of it for away.
            if (!alignEnd) { CrestImage(crest, 14); Spacer(Modifier.width(4.dp)) }
            // The team name is drawn in upper case and cut with an ellipsis when too long.
            Text(teamName.uppercase(), color = primaryGreen, fontSize = 11.sp,
                fontWeight = FontWeight.Bold, maxLines = 1,
                overflow = TextOverflow.Ellipsis)
            // The away header places the crest after the name.
            if (alignEnd) { Spacer(Modifier.width(4.dp)); CrestImage(crest, 14) }
        }
        // основной состав
        side?.startingXi?.forEach { p -> LineupListRow(p, icons, bench = false, alignEnd = alignEnd, onPlayerClick = onPlayerClick) }

        // A null side or null bench yields an empty list, so the caption is hidden.
        val bench = side?.bench.orEmpty()
        // The bench caption appears only when there is at least one substitute.
        if (bench.isNotEmpty()) {
            // The chair icon sits on the outer side of the caption, following the column's
            // alignment.
            Text(
                text = if (alignEnd) "Бозигарони эҳтиётӣ 🪑" else "🪑 Бозигарони эҳтиётӣ",
                color = textLight,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 8.dp, bottom = 2.dp),
            )
            // Bench rows get a smaller photo and lighter, smaller text.
            bench.forEach { p -> LineupListRow(p, icons, bench = true, alignEnd = alignEnd, onPlayerClick = onPlayerClick) }
        }
    }
}

/**
 * One list row. The click is enabled only with an id, and the order of parts is mirrored for the
 * away column.
 */
@Composable
private fun LineupListRow(p: LineupPlayer, icons: Map<String, PlayerIcons>, bench: Boolean, alignEnd: Boolean, onPlayerClick: (String) -> Unit) {
    // The rating and icons are looked up the same way as on the pitch.
    val rating = p.rating.toFlexDouble()
    // Null when the player has no id or no events, which hides the badges.
    val pi = p.id?.let { icons[it] }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .clickable(enabled = p.id != null) { p.id?.let(onPlayerClick) }
            .padding(horizontal = 2.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = if (alignEnd) Arrangement.End else Arrangement.Start,
    ) {
        // гости: рейтинг, значки, имя — фото; хозяева: фото — имя, значки, рейтинг.
        val photo: @Composable () -> Unit = {
            PlayerPhoto(p, if (bench) 20 else 24, if (alignEnd) brandSecondary else brandGreen)
        }
        // The rating and badges go on the inner side of the name: before it for away, after it for
        // home.
        val info: @Composable () -> Unit = {
            Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.CenterVertically) {
                // The away rating comes first, at the inner edge of the row.
                if (alignEnd && rating != null) RatingPill(rating)
                // Away badges come next, before the name.
                if (alignEnd && pi != null) EventBadges(pi, compact = false)
                Text(
                    text = "${p.number?.let { "$it. " } ?: ""}${p.player ?: "—"}",
                    color = if (bench) textLight else textDark,
                    fontSize = if (bench) 10.sp else 11.sp,
                    maxLines = 1,
                    modifier = Modifier.weight(1f, fill = false).basicMarquee(iterations = Int.MAX_VALUE, initialDelayMillis = 1200),
                )
                // Home badges follow the name.
                if (!alignEnd && pi != null) EventBadges(pi, compact = false)
                // The home rating comes last, at the inner edge.
                if (!alignEnd && rating != null) RatingPill(rating)
            }
        }
        // The same shrink-but-not-stretch weighting as in CoachCell keeps the photo fixed. The
        // name then scrolls in a marquee instead of pushing the photo out.
        if (alignEnd) { Box(modifier = Modifier.weight(1f, fill = false), contentAlignment = Alignment.TopStart) { info() }; Spacer(Modifier.width(5.dp)); photo() }
        else { photo(); Spacer(Modifier.width(5.dp)); Box(modifier = Modifier.weight(1f, fill = false), contentAlignment = Alignment.TopStart) { info() } }
    }
}

/**
 * Smaller list variant of the pitch's rating badge, using the same ratingColor bands and
 * one-decimal format.
 */
@Composable
private fun RatingPill(rating: Double) {
    // Rounded badge filled with the rating's band colour.
    Box(
        modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(ratingColor(rating)).padding(horizontal = 3.dp),
    ) { Text("%.1f".format(rating), color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.ExtraBold) }
}
