/*
 * Renders single chat messages, plus the small helpers the chat uses for dates, durations and
 * one-line previews. Times are parsed and compared through AppTime, so day labels and HH:mm stamps
 * come from the same source. ChatBubble keeps only local UI state: a horizontal swipe offset in an
 * Animatable and a flag for the long-press menu. Every user action goes to the caller through the
 * callbacks it receives, except opening a profile, which goes through LocalAppNav. Voice playback
 * is read from the shared VoicePlayer, so only the row whose id equals playingId shows a stop icon
 * and live progress.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.data.AppTime
import cc.cd.futbolizinda.network.dto.ChatMessage
import cc.cd.futbolizinda.ui.components.LocalAppNav
import cc.cd.futbolizinda.ui.components.absoluteMediaUrl
import cc.cd.futbolizinda.ui.theme.BorderLight
import cc.cd.futbolizinda.ui.theme.CardLight
import cc.cd.futbolizinda.ui.theme.DangerRed
import cc.cd.futbolizinda.ui.theme.Highlight
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextLight
import coil.compose.AsyncImage
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/** Emojis offered in a message's long-press menu. */
private val QuickReactions = listOf("👍", "❤️", "😂", "🔥", "😮", "⚽")

/** The same instant as AppTime.parse: the app's zone, null when missing or unreadable. */
internal fun parseTime(iso: String?): ZonedDateTime? = AppTime.parse(iso)

/** "Имрӯз", "Дирӯз" or the date; "" without a time. */
internal fun dayLabel(t: ZonedDateTime?): String {
    // A null time returns "" before the current date is read. Only the calendar date is compared,
    // so 00:05 and 23:55 of the previous day both give "Дирӯз".
    val d = t?.toLocalDate() ?: return ""
    val today = AppTime.today()
    // The when matches the date by equality. Two days back, and any future date, fall through to
    // the dd.MM.yyyy branch, e.g. "07.03.2024".
    return when (d) {
        today -> "Имрӯз"
        today.minusDays(1) -> "Дирӯз"
        else -> d.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
    }
}

/** Seconds as m:ss, e.g. 75 gives "1:15". */
internal fun durationLabel(seconds: Int): String = "%d:%02d".format(seconds / 60, seconds % 60)

/** One line for a quoted or replied message: its text, else what kind of media it is. */
internal fun chatPreview(kind: String, body: String): String = when {
    // Text takes priority over kind, so a captioned image previews as its caption. A blank body of
    // any other kind, including "deleted", reads as a deleted message.
    body.isNotBlank() -> body
    kind == "image" -> "📷 Акс"
    kind == "video" -> "🎬 Видео"
    kind == "voice" -> "🎤 Паёми овозӣ"
    else -> "Паём ҳазф шуд"
}

/** The day separator above the first message of a day. */
@Composable
internal fun DayChip(label: String) {
    // The box spans the full width only to centre the chip; the chip itself is only as wide as its
    // padded text.
    Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
        Text(
            label, color = TextLight, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(BorderLight)
                .padding(horizontal = 10.dp, vertical = 3.dp),
        )
    }
}

/**
 * One chat message: text, image, video or voice, the quoted message, reactions and the time.
 * A long press opens the menu (reactions, reply, copy, profile, report, block, delete); a swipe
 * to the right replies.
 */
@Composable
internal fun ChatBubble(
    message: ChatMessage,
    grouped: Boolean,
    time: ZonedDateTime?,
    voice: VoicePlayer,
    onReply: () -> Unit,
    onCopy: () -> Unit,
    onDelete: () -> Unit,
    onQuotedClick: (Int) -> Unit,
    onOpenImage: (String) -> Unit,
    onOpenVideo: (String) -> Unit,
    onReport: () -> Unit,
    onBlockGlobal: () -> Unit,
    onReact: (String) -> Unit,
) {
    val m = message
    // nav can be null; the safe calls then make openProfile a no-op instead of crashing.
    val nav = LocalAppNav.current
    val scope = rememberCoroutineScope()
    // The bubble's horizontal offset in pixels. It is remembered per row, so each bubble springs
    // back on its own.
    val swipeX = remember { Animatable(0f) }
    var menu by remember { mutableStateOf(false) }
    // A deleted message gets no swipe-to-reply and no long-press menu. Its body is hidden and
    // replaced by an italic notice.
    val deleted = m.kind == "deleted"
    // When this is null, none of the media branches below match. An image, video or voice message
    // without a usable URL then shows only its body text, if it has one.
    val url = absoluteMediaUrl(m.media)
    // The user id is passed to navigation as a String.
    val openProfile: () -> Unit = { nav?.openUser?.invoke(m.user.id.toString()) }
    // Consecutive messages from one sender (grouped) sit 2dp apart, and a new sender starts 8dp
    // below. Own messages align to the end, others to the start.
    Row(
        Modifier.fillMaxWidth().padding(top = if (grouped) 2.dp else 8.dp),
        horizontalArrangement = if (m.mine) Arrangement.End else Arrangement.Start,
    ) {
        // Only other people's messages reserve the 34dp avatar column plus the 6dp gap. Own
        // messages have neither.
        if (!m.mine) {
            // A grouped message keeps the avatar's room, so the bubbles line up.
            if (grouped) Spacer(Modifier.width(34.dp))
            else Box(Modifier.clip(CircleShape).clickable { openProfile() }) { UserAvatar(m.user.avatar, m.user.fullName, 34) }
            Spacer(Modifier.width(6.dp))
        }
        // The Box anchors the DropdownMenu to the bubble rather than to the whole row.
        Box {
            // The offset comes before clip and background, so the whole rounded bubble slides
            // during a swipe, not just its content.
            Column(
                Modifier
                    .widthIn(max = 280.dp)
                    .offset { IntOffset(swipeX.value.roundToInt(), 0) }
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (m.mine) Highlight else CardLight)
                    .pointerInput(m.id, deleted) {
                        // Both m.id and deleted are keys, so this block restarts when the message
                        // becomes deleted. The early return then leaves it with no drag handling.
                        if (deleted) return@pointerInput
                        // Dragged right by up to 72dp; let go past 56dp and the message is replied to.
                        val max = 72.dp.toPx()
                        var drag = 0f
                        // The reply threshold (56dp) is below the travel limit (72dp). At density
                        // 3, max is 216px and the threshold 168px: releasing at 200px replies,
                        // releasing at 150px only lets the bubble settle back. A cancelled drag
                        // never replies.
                        detectHorizontalDragGestures(
                            onDragEnd = {
                                if (drag >= 56.dp.toPx()) onReply()
                                drag = 0f
                                scope.launch { settleSwipe(swipeX) }
                            },
                            onDragCancel = {
                                drag = 0f
                                scope.launch { settleSwipeDefault(swipeX) }
                            },
                        ) { change, amount ->
                            change.consume()
                            // Drags are summed and then clamped, so a leftward drag cannot move
                            // the bubble past its resting place. After hitting the 72dp limit,
                            // moving back left starts reducing the offset at once.
                            drag = (drag + amount).coerceIn(0f, max)
                            // Each drag event launches a short coroutine to move the Animatable to
                            // the new clamped value. The drag variable, not the animation, decides
                            // whether a reply fires.
                            scope.launch { snapSwipe(swipeX, drag) }
                        }
                    }
                    .pointerInput(m.id, deleted) {
                        // Long press has its own pointerInput, separate from the drag detector.
                        // The deleted check is repeated here so a long press never opens the menu
                        // on a deleted message.
                        detectTapGestures(onLongPress = { if (!deleted) menu = true })
                    }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
            ) {
                // The sender's name line appears only on the first bubble of a group from someone
                // else.
                if (!m.mine && !grouped) {
                    UserNameLine(
                        m.user.fullName, m.user.favTeam, fontSize = 12.sp, color = PrimaryGreen,
                        onClick = openProfile, isAdmin = m.user.isAdmin, isVerified = m.user.isVerified,
                    )
                }
                // The quote uses the reply's own kind and body through chatPreview, so a quoted
                // photo without a caption reads as "📷 Акс".
                m.reply?.let { q ->
                    // A tap scrolls to the quoted message (or loads older ones when it is not here).
                    Column(
                        Modifier.padding(vertical = 3.dp).clip(RoundedCornerShape(8.dp)).background(BorderLight)
                            .clickable { onQuotedClick(q.id) }.padding(horizontal = 8.dp, vertical = 4.dp),
                    ) {
                        Text(q.fullName, color = PrimaryGreen, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                            maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(chatPreview(q.kind, q.body), color = TextLight, fontSize = 12.sp,
                            maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
                when {
                    // The deleted branch comes first, so a deleted message shows no media even if
                    // it still has a URL.
                    deleted -> Text("Паём ҳазф шуд", color = TextLight, fontSize = 13.sp, fontStyle = FontStyle.Italic)
                    m.kind == "image" && url != null -> {
                        val w = m.width ?: 0
                        val h = m.height ?: 0
                        // The aspect ratio is width over height, clamped to 0.6–2. A 1080×1920
                        // photo (0.5625) becomes 0.6, a 4000×1000 panorama (4.0) becomes 2, and
                        // missing or zero sizes fall back to 4:3. The fixed 220dp width then sets
                        // the height, and Crop fills it.
                        val ratio = if (w > 0 && h > 0) (w.toFloat() / h).coerceIn(0.6f, 2f) else 4f / 3f
                        AsyncImage(
                            model = url,
                            contentDescription = m.body.ifBlank { null },
                            modifier = Modifier.padding(vertical = 3.dp).width(220.dp).aspectRatio(ratio)
                                .clip(RoundedCornerShape(10.dp)).background(BorderLight)
                                .clickable { onOpenImage(url) },
                            contentScale = ContentScale.Crop,
                        )
                    }
                    // A video shows a fixed 220×124dp black box with a play icon; no frame is
                    // loaded. Tapping passes the URL up to onOpenVideo.
                    m.kind == "video" && url != null -> Box(
                        Modifier.padding(vertical = 3.dp).size(220.dp, 124.dp).clip(RoundedCornerShape(10.dp))
                            .background(Color.Black).clickable { onOpenVideo(url) },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Default.PlayCircle, "Видео", tint = Color.White, modifier = Modifier.size(48.dp))
                    }
                    m.kind == "voice" && url != null -> {
                        // Comparing playingId with this message's id means only one bubble at a
                        // time shows as playing.
                        val playing = voice.playingId == m.id
                        Row(Modifier.width(210.dp).padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
                            // toggle receives both id and url, and the shared VoicePlayer decides
                            // whether this starts, stops or switches playback.
                            Box(
                                Modifier.size(34.dp).clip(CircleShape).background(PrimaryGreen)
                                    .clickable { voice.toggle(m.id, url) },
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(
                                    if (playing) Icons.Default.Stop else Icons.Default.PlayArrow,
                                    if (playing) "Қатъ" else "Гӯш кардан",
                                    tint = Color.White, modifier = Modifier.size(20.dp),
                                )
                            }
                            Spacer(Modifier.width(8.dp))
                            // The progress lambda reads voice.progress only while this message is
                            // playing. Every other voice bubble shows an empty bar.
                            LinearProgressIndicator(
                                progress = { if (playing) voice.progress else 0f },
                                modifier = Modifier.weight(1f),
                                color = PrimaryGreen,
                            )
                            Spacer(Modifier.width(8.dp))
                            // A missing duration is shown as 0, i.e. "0:00".
                            Text(durationLabel(m.duration ?: 0), color = TextLight, fontSize = 12.sp)
                        }
                    }
                }
                // The body comes after the media, so for media messages it works as a caption. For
                // deleted messages it is suppressed.
                if (!deleted && m.body.isNotBlank()) Text(m.body, color = TextDark, fontSize = 14.sp)
                if (m.reactions.isNotEmpty()) {
                    Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Each chip shows the emoji and its count, and is tinted green when r.mine
                        // is set. Tapping hands the emoji to onReact; what that does to the count
                        // is left to the caller.
                        m.reactions.forEach { r ->
                            Text(
                                "${r.emoji} ${r.count}", color = TextDark, fontSize = 12.sp,
                                modifier = Modifier.clip(RoundedCornerShape(10.dp))
                                    .background(if (r.mine) PrimaryGreen.copy(alpha = 0.2f) else BorderLight)
                                    .clickable { onReact(r.emoji) }
                                    .padding(horizontal = 6.dp, vertical = 2.dp),
                            )
                        }
                    }
                }
                // The time is formatted as HH:mm and is empty when no time is given. It is
                // end-aligned inside the bubble.
                Text(
                    time?.format(DateTimeFormatter.ofPattern("HH:mm")).orEmpty(), color = TextLight,
                    fontSize = 10.sp, modifier = Modifier.align(Alignment.End),
                )
            }
            // The menu opens only through the long-press handler. Every item sets menu to false
            // before calling out, so the menu is closed before any navigation or dialog the
            // callback starts.
            DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                Row(Modifier.padding(horizontal = 8.dp)) {
                    // The quick reactions are the fixed QuickReactions list and go through the
                    // same onReact as tapping an existing chip.
                    QuickReactions.forEach { e ->
                        Text(
                            e, fontSize = 22.sp,
                            modifier = Modifier.clip(CircleShape).clickable { menu = false; onReact(e) }.padding(6.dp),
                        )
                    }
                }
                HorizontalDivider()
                // Reply is offered for every message that can open this menu, own or not.
                DropdownMenuItem(
                    text = { Text("Ҷавоб") },
                    onClick = { menu = false; onReply() },
                    leadingIcon = { Icon(Icons.AutoMirrored.Filled.Reply, null) },
                )
                // Copy is offered only when there is body text; a media-only message has nothing
                // to copy.
                if (m.body.isNotBlank()) {
                    DropdownMenuItem(
                        text = { Text("Нусха бардоштан") },
                        onClick = { menu = false; onCopy() },
                        leadingIcon = { Icon(Icons.Default.ContentCopy, null) },
                    )
                }
                // Profile, report and block apply only to other people's messages.
                if (!m.mine) {
                    DropdownMenuItem(
                        text = { ChatBubbleProfileLabel(m) },
                        onClick = { menu = false; openProfile() },
                        leadingIcon = { Icon(Icons.Default.Person, null) },
                    )
                    DropdownMenuItem(
                        text = { Text("Шикоят ба админ") },
                        onClick = { menu = false; onReport() },
                        leadingIcon = { Icon(Icons.Default.Flag, null) },
                    )
                    DropdownMenuItem(
                        text = { Text("Блок кардан", color = DangerRed) },
                        onClick = { menu = false; onBlockGlobal() },
                        leadingIcon = { Icon(Icons.Default.Block, null, tint = DangerRed) },
                    )
                }
                // Delete depends only on the message's canDelete flag, not on mine, so it can
                // appear on another user's message.
                if (m.canDelete) {
                    DropdownMenuItem(
                        text = { Text("Ҳазф", color = DangerRed) },
                        onClick = { menu = false; onDelete() },
                        leadingIcon = { Icon(Icons.Default.Delete, null, tint = DangerRed) },
                    )
                }
            }
        }
    }
}
