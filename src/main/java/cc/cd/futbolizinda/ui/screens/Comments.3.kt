package cc.cd.futbolizinda.ui.screens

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.ThumbDown
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.network.dto.CommentDto
import cc.cd.futbolizinda.ui.components.LocalAppNav
import cc.cd.futbolizinda.ui.theme.dangerRed
import cc.cd.futbolizinda.ui.theme.primaryGreen
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textLight
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// Draws one comment: the avatar, the author line, the time, the body with its links, the
// votes, the reply action, and the more-menu and delete action.
@Composable
private fun CommentRow(
    dto: CommentDto,
    showActions: Boolean,
    onVote: (Int) -> Unit,
    onDelete: () -> Unit,
    onReply: () -> Unit,
    isReply: Boolean = false,
    currentUserId: Int = 0,
    onReport: () -> Unit = {},
    onBlock: () -> Unit = {},
) {
    val menuOpen = remember { mutableStateOf(false) }
    val nav = LocalAppNav.current
    // Remembered on nav so the lambda stays the same object across recompositions. The prefix and
    // onMention are keyed on it and would otherwise be rebuilt every time. With no nav, taps do
    // nothing.
    val openUser: (String) -> Unit = remember(nav) { { key: String -> nav?.openUser?.invoke(key) } }
    Row(
        Modifier.fillMaxWidth().padding(vertical = if (isReply) 6.dp else 10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Avatar (profilga o'tadi)
        Box(
            Modifier.clip(CircleShape).clickable { openUser(dto.user.id.toString()) },
            contentAlignment = Alignment.TopStart
        ) {
            UserAvatar(dto.user.avatar, dto.user.fullName, size = if (isReply) 28 else 36)
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            // Name + time on one header row
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight lets a long name shrink, so the time text keeps its full width.
                UserNameLine(
                    dto.user.fullName, dto.user.favTeam, Modifier.weight(1f),
                    onClick = { openUser(dto.user.id.toString()) },
                    isAdmin = dto.user.isAdmin,
                    isVerified = dto.user.isVerified
                )
                Spacer(Modifier.width(6.dp))
                Text(timeAgo(dto.createdAt), color = textLight, fontSize = 11.sp)
            }
            Spacer(Modifier.height(3.dp))
            // The replied-to user is shown as a link only on replies. A top-level comment ignores
            // replyTo even if it is set.
            val rt = if (isReply) dto.replyTo else null
            val prefix: (AnnotatedString.Builder.() -> Unit)? = rt?.let {
                remember(it, openUser) {
                    {
                        appendUserLink(this, it.fullName) { openUser(it.id.toString()) }
                        append(", ")
                    }
                }
            }
            val bodyText = richText(
                dto.body,
                onMention = remember(openUser) {
                    { name: String -> openUser("@$name") }
                },
                prefix = prefix
            )
            Text(bodyText, color = textDark, fontSize = 14.sp, lineHeight = 20.sp)
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // myVote 1 fills the up thumb and -1 fills the down thumb. Any other value leaves
                // both outlined.
                VoteButton(
                    icon = if (dto.myVote == 1) Icons.Filled.ThumbUp else Icons.Outlined.ThumbUp,
                    count = dto.likes,
                    selected = dto.myVote == 1,
                    tint = primaryGreen,
                    enabled = showActions,
                    onClick = { onVote(1) }
                )
                Spacer(Modifier.width(14.dp))
                VoteButton(
                    icon = if (dto.myVote == -1) Icons.Filled.ThumbDown else Icons.Outlined.ThumbDown,
                    count = dto.dislikes,
                    selected = dto.myVote == -1,
                    tint = dangerRed,
                    enabled = showActions,
                    onClick = { onVote(-1) }
                )
                Spacer(Modifier.width(14.dp))
                Row(
                    Modifier.clip(RoundedCornerShape(8.dp))
                        .clickable(onClick = onReply)
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.AutoMirrored.Filled.Reply, null,
                        Modifier.size(15.dp), tint = textLight
                    )
                    Spacer(Modifier.width(3.dp))
                    Text("Ҷавоб", color = textLight, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
                // Pushes the menu and delete icons to the right edge.
                Spacer(Modifier.weight(1f))
                // Boshqa kishi bo'lsa — bayroqcha (○ murojaat / ban)
                if (showActions && dto.user.id != currentUserId) {
                    Box(contentAlignment = Alignment.TopStart) {
                        Icon(
                            Icons.Default.MoreVert,
                            contentDescription = "Бештар",
                            modifier = Modifier.size(20.dp).clip(CircleShape)
                                .clickable { menuOpen.value = true },
                            tint = textLight
                        )
                        DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
                            DropdownMenuItem(
                                text = { Text("Профилга ўтиш") },
                                onClick = { menuOpen.value = false; openUser(dto.user.id.toString()) },
                                leadingIcon = { Icon(Icons.Default.Person, null) }
                            )
                            DropdownMenuItem(
                                text = { Text("🚩 Ёзиб юбориш") },
                                onClick = { menuOpen.value = false; onReport() },
                                leadingIcon = { Icon(Icons.Default.Flag, null) }
                            )
                            // Admins cannot be blocked, so the block item is hidden for their
                            // comments.
                            if (!dto.user.isAdmin) {
                                DropdownMenuItem(
                                    text = { Text("🚫 Блоклаш") },
                                    onClick = { menuOpen.value = false; onBlock() },
                                    leadingIcon = { Icon(Icons.Default.Block, null) }
                                )
                            }
                        }
                    }
                    // This gap appears only when a delete icon follows the menu.
                    if (dto.canDelete) Spacer(Modifier.width(10.dp))
                }
                // Delete depends only on canDelete, not on showActions or on who wrote the
                // comment.
                if (dto.canDelete) {
                    Icon(
                        Icons.Default.Delete, contentDescription = "Нест кардан",
                        modifier = Modifier.size(18.dp).clickable(onClick = onDelete),
                        tint = textLight
                    )
                }
            }
        }
    }
}

/** A vote chip (thumb + count); only tappable when enabled. */
@Composable
private fun VoteButton(
    icon: ImageVector,
    count: Int,
    selected: Boolean,
    tint: androidx.compose.ui.graphics.Color,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // When disabled, no clickable is attached, so there is no ripple and no callback.
    Row(
        Modifier.clip(RoundedCornerShape(8.dp))
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 4.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, Modifier.size(16.dp), tint = if (selected) tint else textLight)
        Spacer(Modifier.width(4.dp))
        // A zero count shows empty text but keeps the icon, so the chip still has a tap target.
        Text(
            if (count > 0) "$count" else "",
            color = if (selected) tint else textLight,
            fontSize = 12.sp, fontWeight = FontWeight.SemiBold
        )
    }
}

/** Compact relative time from an ISO timestamp, e.g. "2 соат", "3 кун". */
private fun timeAgo(iso: String): String {
    // A string that is not ISO local date-time (for example one with an offset or a trailing Z)
    // makes parsing throw, and the header then shows no time at all.
    val t = try {
        // The timestamp has no zone, so it is read as UTC; a server sending local time would be
        // off by the zone offset.
        LocalDateTime.parse(iso, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
            .atZone(ZoneId.of("UTC")).toEpochSecond() * 1000L
    } catch (_: Exception) {
        return ""
    }
    // Both sides are whole seconds. A timestamp in the future gives a negative diff and falls into
    // "ҳозир".
    val diff = (System.currentTimeMillis() / 1000L) - (t / 1000L)
    return when {
        diff < 60 -> "ҳозир"
        diff < 3600 -> "${diff / 60} дақ"
        diff < 86_400 -> "${diff / 3600} соат"
        // Months are 30-day buckets and years are 365-day buckets. For example, 40 days is
        // 3,456,000 s, which divided by 2,592,000 shows "1 ой", and 400 days shows "1 й".
        diff < 86_400L * 30 -> "${diff / 86_400} кун"
        diff < 86_400L * 365 -> "${diff / (86_400L * 30)} ой"
        else -> "${diff / (86_400L * 365)} й"
    }
}
