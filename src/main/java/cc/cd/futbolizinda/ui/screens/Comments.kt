package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.network.dto.CommentDto
import cc.cd.futbolizinda.network.dto.CommentUser
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.components.LocalAppNav
import cc.cd.futbolizinda.ui.theme.borderLight
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.cardLight
import cc.cd.futbolizinda.ui.theme.highlight
import cc.cd.futbolizinda.ui.theme.primaryGreen
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textLight

/**
 * Comments block for the target [targetId] of the given [type]: sorting, a composer,
 * one level of replies, and report / block / delete dialogs.
 */
@Composable
fun CommentsSection(type: String, targetId: String, modifier: Modifier = Modifier) {
    val factory = rememberAppFactory()
    val vm: CommentsViewModel = viewModel(factory = factory)
    val auth by vm.user.collectAsState()
    val state by vm.state.collectAsState()

    // Keyed on the user id as well as the target, so signing in or out rebinds the view model and
    // reloads per-user data such as myReaction and canComment.
    LaunchedEffect(type, targetId, auth?.id) { vm.bind(type, targetId, auth?.id) }

    val nav = LocalAppNav.current

    var draft by remember { mutableStateOf("") }
    var confirmDeleteId by remember { mutableStateOf<Int?>(null) }
    var reportTarget by remember { mutableStateOf<Pair<String, Int>?>(null) }
    var blockTarget by remember { mutableStateOf<CommentUser?>(null) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(cardLight)
            .padding(14.dp)
    ) {
        // Header.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("💬 Шарҳҳо", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = textDark)
            Text(" (${state.total})", fontSize = 13.sp, color = textLight)
            Spacer(Modifier.weight(1f))
            // The strings "new" and "top" are compared with state.sort to highlight a chip, so
            // they must match what setSort stores.
            SortChip("Нав", state.sort == "new") { vm.setSort("new") }
            Spacer(Modifier.width(6.dp))
            SortChip("Беҳтарин", state.sort == "top") { vm.setSort("top") }
        }

        Spacer(Modifier.height(12.dp))

        // Composer; guests are sent to the profile to sign in.
        if (auth == null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(highlight)
                    .clickable { nav?.openProfile?.invoke() }
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Default.Lock, null, Modifier.size(18.dp), tint = primaryGreen)
                Spacer(Modifier.width(8.dp))
                Text(
                    "Барои навистани шарҳ ва лайк/дизлайк ворид шавед",
                    modifier = Modifier.weight(1f),
                    fontSize = 13.sp,
                    color = textDark,
                )
                Text("Ворид", fontSize = 13.sp, color = primaryGreen, fontWeight = FontWeight.Bold)
            }
        } else if (!auth!!.canComment && !state.loading && !state.canComment) {
            // The restriction notice needs both the session flag and the loaded state to deny
            // commenting, and only once loading has finished. Until then the composer is shown.
            Text(
                "🚫 Навистани шарҳ барои шумо маҳдуд шудааст",
                fontSize = 13.sp,
                color = textLight,
            )
        } else {
            // The reply banner appears only while a reply target is set. Its close button calls
            // setReply(null), which also switches the placeholder back.
            state.replyTo?.let { rt ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 6.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(highlight)
                        .padding(start = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.AutoMirrored.Filled.Reply, null, Modifier.size(16.dp), tint = primaryGreen)
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "Ҷавоб ба ${rt.user.fullName}: ${rt.body}",
                        modifier = Modifier.weight(1f),
                        fontSize = 12.sp,
                        color = primaryGreen,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    IconButton(onClick = { vm.setReply(null) }, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Default.Lock, "Бекор", Modifier.size(14.dp))
                    }
                }
            }
            Row(verticalAlignment = Alignment.Top) {
                // The `!!` is needed because auth is a delegated state property, which Kotlin
                // cannot smart-cast even inside the non-null branch.
                UserAvatar(auth!!.avatar, auth!!.fullName, size = 36)
                Spacer(Modifier.width(8.dp))
                // The draft is capped at 1000 characters by take(1000), so longer pasted text is
                // cut off rather than rejected.
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it.take(1000) },
                    modifier = Modifier.weight(1f),
                    textStyle = LocalTextStyle.current.copy(fontSize = 14.sp),
                    placeholder = {
                        Text(
                            if (state.replyTo != null) "Ҷавоби худро нависед..." else "Фикри худро нависед...",
                            fontSize = 14.sp,
                        )
                    },
                    maxLines = 6,
                    shape = RoundedCornerShape(12.dp),
                )
                Spacer(Modifier.width(6.dp))
                // Sending needs at least 2 characters after trimming. For example, " a " trims to
                // "a" (length 1) and is refused. The background colour checks only the length, so
                // it stays green while a send is in progress.
                IconButton(
                    onClick = {
                        val text = draft.trim()
                        if (text.length >= 2) {
                            // The draft is cleared as soon as the text is passed to post, without
                            // waiting for the result.
                            vm.post(text)
                            draft = ""
                        }
                    },
                    enabled = !state.sending && draft.trim().length >= 2,
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(if (draft.trim().length >= 2) brandGreen else borderLight),
                ) {
                    if (state.sending) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = Color.White,
                        )
                    } else {
                        Icon(Icons.AutoMirrored.Filled.Send, "Фиристодан", tint = Color.White, modifier = Modifier.size(20.dp))
                    }
                }
            }
        }

        // Tapping the error text clears it.
        state.error?.let {
            Spacer(Modifier.height(6.dp))
            Text(it, fontSize = 12.sp, color = MaterialTheme.colorScheme.error, modifier = Modifier.clickable { vm.clearError() })
        }

        Spacer(Modifier.height(8.dp))

        // The spinner replaces the list only when nothing is loaded yet. A reload with existing
        // items keeps them visible.
        if (state.loading && state.items.isEmpty()) {
            Box(
                Modifier.fillMaxWidth().padding(20.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp), strokeWidth = 2.dp, color = primaryGreen,
                )
            }
        } else if (state.items.isEmpty()) {
            Text(
                "Ҳанӯз шарҳ нест. Аввалин шуда нависед!",
                fontSize = 13.sp,
                color = textLight,
                modifier = Modifier.fillMaxWidth().padding(vertical = 18.dp),
                textAlign = TextAlign.Center,
            )
        } else {
            // A divider goes between top-level items only, never before the first one or between
            // replies.
            state.items.forEachIndexed { index, c ->
                if (index > 0) HorizontalDivider(thickness = 0.5.dp, color = borderLight)
                // Guests who tap reply are sent to the profile; signed-in users get the reply
                // banner for that comment.
                val onReply: (CommentDto) -> Unit = { target ->
                    if (auth == null) nav?.openProfile?.invoke() else vm.setReply(target)
                }
                // Guests pass meId 0, which matches only a comment whose author id is 0. Reactions
                // from guests open the profile instead of calling react.
                CommentRow(
                    comment = c,
                    canReply = auth != null,
                    onReact = { value -> if (auth == null) nav?.openProfile?.invoke() else vm.react(c.id, value) },
                    onDelete = { confirmDeleteId = c.id },
                    onReply = { onReply(c) },
                    isReply = false,
                    meId = auth?.id ?: 0,
                    onReport = { reportTarget = "comment" to c.id },
                    onBlockUser = { blockTarget = c.user },
                )
                // Replies, one level deep, with a light connector.
                if (c.replies.isNotEmpty()) {
                    // IntrinsicSize.Min gives the row a finite height equal to the replies column.
                    // This lets the 2.dp connector's fillMaxHeight match the replies instead of
                    // taking the full incoming constraint.
                    Row(Modifier.fillMaxWidth().padding(start = 18.dp).height(IntrinsicSize.Min)) {
                        Box(Modifier.width(2.dp).fillMaxHeight().background(borderLight))
                        Column(Modifier.padding(start = 10.dp)) {
                            // Only the replies of top-level items are drawn here, so nesting stays
                            // one level deep on screen. Replying to a reply still passes that
                            // reply as the target.
                            c.replies.forEach { r ->
                                CommentRow(
                                    comment = r,
                                    canReply = auth != null,
                                    onReact = { value -> if (auth == null) nav?.openProfile?.invoke() else vm.react(r.id, value) },
                                    onDelete = { confirmDeleteId = r.id },
                                    onReply = { onReply(r) },
                                    isReply = true,
                                    meId = auth?.id ?: 0,
                                    onReport = { reportTarget = "comment" to r.id },
                                    onBlockUser = { blockTarget = r.user },
                                )
                            }
                        }
                    }
                }
            }

            // Paging.
            if (state.items.size < state.totalTop) {
                // Paging compares loaded top-level items with totalTop, while the header shows
                // state.total. For example, with totalTop 25 and 10 loaded, the button reads
                // "(15)".
                val loadingMore = state.loadingMore
                // onGloballyPositioned fires on every layout pass while the button is attached
                // with a positive height. loadMore can therefore be called repeatedly from there,
                // and `enabled` does not stop those calls, because it only affects taps.
                TextButton(
                    enabled = !loadingMore,
                    onClick = vm::loadMore,
                    modifier = Modifier
                        .fillMaxWidth()
                        .onGloballyPositioned { if (it.isAttached && it.boundsInWindow().height > 0) vm.loadMore() },
                ) {
                    if (state.loadingMore) {
                        CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp, color = primaryGreen)
                    } else {
                        Text("Шарҳҳои бештар (${state.totalTop - state.items.size})", color = primaryGreen)
                    }
                }
            }
        }
    }

    // Moderation dialogs + delete confirm.
    ModerationDialogs(
        target = reportTarget,
        block = blockTarget,
        onDismissReport = { reportTarget = null },
        onDismissBlock = { blockTarget = null },
        onReported = { _, _ -> vm.reload() },
        onBlocked = { vm.reload() },
    )
    // The id is captured when the dialog opens. Confirming calls delete with that id and then
    // closes the dialog.
    confirmDeleteId?.let { id ->
        AlertDialog(
            onDismissRequest = { confirmDeleteId = null },
            title = { Text("Ҳазф?") },
            text = { Text("Ин шарҳ муддате пинҳон шуда, сипас ба таври доимӣ ҳазф мешавад.") },
            confirmButton = {
                TextButton(onClick = { vm.delete(id); confirmDeleteId = null }) { Text("Ҳазф") }
            },
            dismissButton = { TextButton(onClick = { confirmDeleteId = null }) { Text("Бекор") } },
        )
    }
}

@Composable
private fun CommentRow(
    comment: CommentDto,
    canReply: Boolean,
    onReact: (Int) -> Unit,
    onDelete: () -> Unit,
    onReply: () -> Unit,
    isReply: Boolean = false,
    meId: Int,
    onReport: () -> Unit,
    onBlockUser: () -> Unit,
) {
    // On your own comment, the menu offers only delete and both reaction buttons are disabled.
    // Other users' comments get report and block instead.
    val mine = comment.user.id == meId
    // Tapping anywhere on the row calls onReply, including for guests. The caller's onReply then
    // decides whether to open the profile.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onReply)
            .padding(vertical = 10.dp, horizontal = if (isReply) 4.dp else 0.dp),
        verticalAlignment = Alignment.Top,
    ) {
        UserAvatar(comment.user.avatar, comment.user.fullName, size = if (isReply) 30 else 34)
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    comment.user.fullName,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    color = textDark,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // Both "admin" and "superadmin" roles get the same badge.
                if (comment.user.role == "admin" || comment.user.role == "superadmin") {
                    Spacer(Modifier.width(4.dp))
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(primaryGreen)
                            .padding(horizontal = 4.dp, vertical = 1.dp),
                    ) {
                        Text("Admin", fontSize = 8.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onPrimary)
                    }
                }
                Spacer(Modifier.width(6.dp))
                Text(relativeTime(comment.createdAt), fontSize = 11.sp, color = textLight)
            }
            Text(comment.body, fontSize = 13.sp, color = textDark, lineHeight = 17.sp)

            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Reactions are sent as 1 for like and -1 for dislike. The highlight comes from
                // myReaction being "like" or "dislike".
                CommentReactButton(
                    icon = Icons.Default.Lock,
                    count = comment.likes,
                    active = comment.myReaction == "like",
                    onClick = { onReact(1) },
                    mine = mine,
                )
                Spacer(Modifier.width(4.dp))
                CommentReactButton(
                    icon = Icons.Default.Lock,
                    count = comment.dislikes,
                    active = comment.myReaction == "dislike",
                    onClick = { onReact(-1) },
                    mine = mine,
                )
                Spacer(Modifier.width(10.dp))
                if (canReply) {
                    Text(
                        "Ҷавоб",
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = primaryGreen,
                        modifier = Modifier.clickable(onClick = onReply),
                    )
                }
            }
        }

        // ⋮ menu (report / block / delete).
        Box {
            // The menu's open state belongs to this row.
            var expanded by remember { mutableStateOf(false) }
            IconButton(onClick = { expanded = true }, modifier = Modifier.size(32.dp)) {
                Icon(Icons.Default.Lock, "Амалҳо", tint = textLight, modifier = Modifier.size(16.dp))
            }
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                if (!mine) {
                    DropdownMenuItem(
                        text = { Text("Шикоят кардан") },
                        leadingIcon = { Icon(Icons.Default.Lock, null) },
                        onClick = { expanded = false; onReport() },
                    )
                    DropdownMenuItem(
                        text = { Text("Блок кардан") },
                        leadingIcon = { Icon(Icons.Default.Lock, null) },
                        onClick = { expanded = false; onBlockUser() },
                    )
                } else {
                    DropdownMenuItem(
                        text = { Text("Ҳазф", color = MaterialTheme.colorScheme.error) },
                        leadingIcon = { Icon(Icons.Default.Lock, null) },
                        onClick = { expanded = false; onDelete() },
                    )
                }
            }
        }
    }
}

@Composable
private fun CommentReactButton(
    icon: ImageVector,
    count: Int,
    active: Boolean,
    mine: Boolean,
    onClick: () -> Unit,
) {
    // Only the active reaction is drawn in primaryGreen; `mine` does not change the colour.
    val tint = when {
        active -> primaryGreen
        else -> textLight
    }
    // The pill is shaped by a 999.dp corner radius. Clicks are disabled on your own comments, but
    // the count is still shown.
    Row(
        Modifier
            .clip(RoundedCornerShape(999.dp))
            .clickable(enabled = !mine, onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = tint, modifier = Modifier.size(14.dp))
        Spacer(Modifier.width(3.dp))
        Text(count.toString(), fontSize = 11.sp, color = tint, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun SortChip(label: String, active: Boolean, onClick: () -> Unit) {
    Box(
        Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (active) primaryGreen else Color.Transparent)
            .border(1.dp, primaryGreen, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 5.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label is uppercased for display only. Callers pass it in normal case.
        Text(
            label.uppercase(),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            color = if (active) MaterialTheme.colorScheme.onPrimary else primaryGreen,
        )
    }
}
