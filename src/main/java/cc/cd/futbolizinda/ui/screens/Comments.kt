/*
 * Renders the comment thread for one target. CommentsSection reads the signed-in user and the UI
 * state from CommentsViewModel and binds the view model to the type, target and user id. Every
 * user action goes back to the view model as a call: sort, send, vote, reply, delete, page, and
 * reload after moderation. The screen then recomposes from the new state. Local remembered state
 * holds only the draft and which dialog is open. CommentRow draws each top-level comment and its
 * replies with VoteButton and timeAgo, and the replyTo and voteOn helpers send guests to the
 * profile instead of acting.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.ThumbDown
import androidx.compose.material.icons.outlined.ThumbUp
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.data.AppTime
import cc.cd.futbolizinda.network.dto.CommentDto
import cc.cd.futbolizinda.network.dto.CommentUser
import cc.cd.futbolizinda.network.dto.UserDto
import cc.cd.futbolizinda.ui.components.AppNavActions
import cc.cd.futbolizinda.ui.components.AvatarImage
import cc.cd.futbolizinda.ui.components.LocalAppNav
import cc.cd.futbolizinda.ui.components.absoluteMediaUrl
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.BorderLight
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.BrandSecondary
import cc.cd.futbolizinda.ui.theme.TextLight
import cc.cd.futbolizinda.ui.theme.borderLight
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.cardLight
import cc.cd.futbolizinda.ui.theme.dangerRed
import cc.cd.futbolizinda.ui.theme.highlight
import cc.cd.futbolizinda.ui.theme.primaryGreen
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textLight
import java.time.Duration
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Comments block for the target [targetId] of the given [type]: sorting, a composer,
 * one level of replies, and report / block / delete dialogs.
 */
@Composable
fun CommentsSection(type: String, targetId: String, modifier: Modifier = Modifier) {
    // The factory is passed to viewModel() so it can build CommentsViewModel; viewModel() scopes
    // the instance to the current owner, so recompositions reuse it instead of creating a new one.
    val factory = rememberAppFactory()
    val vm: CommentsViewModel = viewModel(factory = factory)
    val auth by vm.user.collectAsState()
    // The State object is kept next to the delegated value because replyTo reads uiState.value
    // when the click happens, so it sees the latest canComment rather than a value captured when
    // the lambda was built.
    val stateHolder = vm.state.collectAsState()
    val state by stateHolder

    // The effect restarts whenever type, targetId or the signed-in id changes. For example, after
    // login auth?.id goes from null to a number, and bind runs again with it.
    LaunchedEffect(type, targetId, auth?.id) { vm.bind(type, targetId, auth?.id) }

    // nav can be null, and every use goes through ?. calls, so without a provider the navigation
    // taps do nothing.
    val nav = LocalAppNav.current

    // Held with remember, not rememberSaveable, so the draft survives recomposition but not
    // recreation of the activity.
    var draft by remember { mutableStateOf("") }
    // Id of the comment waiting for delete confirmation; a non-null value shows the AlertDialog at
    // the end of this function.
    var confirmDeleteId by remember { mutableStateOf<Int?>(null) }
    // A kind and id pair handed to ModerationDialogs; this screen only ever sets the kind
    // "comment".
    var reportTarget by remember { mutableStateOf<Pair<String, Int>?>(null) }
    // Author chosen for blocking; null keeps the block dialog closed, and onCloseBlock resets it.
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
            // state.total is the count shown in the header; paging below uses state.totalTop
            // instead.
            Text(" (${state.total})", fontSize = 13.sp, color = textLight)
            Spacer(Modifier.weight(1f))
            // A chip is active when state.sort equals its literal key, and setSort receives that
            // same key ("new" or "top").
            SortChip("Нав", state.sort == "new") { vm.setSort("new") }
            Spacer(Modifier.width(6.dp))
            SortChip("Беҳтарин", state.sort == "top") { vm.setSort("top") }
        }

        Spacer(Modifier.height(12.dp))

        // Composer; guests are sent to the profile to sign in.
        if (auth == null) {
            // Guest banner. The whole row is clickable and opens the profile screen through nav.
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
            // This shows only when the account flag denies commenting, the state flag also denies
            // it, and loading has finished. If either flag allows it, or while loading, the
            // composer is shown. For example, auth.canComment=false with state.canComment=true
            // still shows the composer.
            Text(
                "🚫 Навистани шарҳ барои шумо маҳдуд шудааст",
                fontSize = 13.sp,
                color = textLight,
            )
        } else {
            // The reply banner appears only while the view model holds a reply target; the button
            // in it calls setReply(null) to drop that target.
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
                    // The quoted body is cut to one line with an ellipsis, so a long parent
                    // comment keeps the banner one row high.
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
                // auth is non-null in this branch because the null case took the first branch.
                UserAvatar(auth!!.avatar, auth!!.fullName, sizeDp = 36)
                Spacer(Modifier.width(8.dp))
                // The take(1000) in onValueChange caps the draft: pasting 1,200 characters keeps
                // only the first 1,000.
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
                // Sending needs at least 2 characters after trimming. For example, "  a " trims to
                // "a", which has length 1, so the button is disabled and grey, and the click guard
                // ignores it as well.
                IconButton(
                    onClick = {
                        val text = draft.trim()
                        if (text.length >= 2) {
                            // The draft is cleared as soon as the text is passed to send, without
                            // waiting for the result.
                            vm.send(text) {}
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
                    // While state.sending is true, a spinner replaces the send icon and the button
                    // stays disabled.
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

        // Any error from the view model shows here; tapping the text calls vm.clearError.
        state.error?.let {
            Spacer(Modifier.height(6.dp))
            Text(it, fontSize = 12.sp, color = MaterialTheme.colorScheme.error, modifier = Modifier.clickable { vm.clearError() })
        }

        Spacer(Modifier.height(8.dp))

        // The full spinner shows only on a load with no items yet; a reload that already has items
        // keeps the list on screen.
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
            // Shown when loading has finished and the list is empty.
            Text(
                "Ҳанӯз шарҳ нест. Аввалин шуда нависед!",
                fontSize = 13.sp,
                color = textLight,
                modifier = Modifier.fillMaxWidth().padding(vertical = 18.dp),
                textAlign = TextAlign.Center,
            )
        } else {
            state.items.forEachIndexed { index, c ->
                if (index > 0) HorizontalDivider(thickness = 0.5.dp, color = borderLight)
                // Built once per top-level item and shared by its replies. Passing stateHolder
                // lets replyTo check canComment at click time.
                val onReply: (CommentDto) -> Unit = { target -> replyTo(auth, nav, vm, stateHolder, target) }
                // Guests pass currentUserId 0, which matches only a comment whose author id is 0.
                // Votes from guests open the profile instead of voting.
                CommentRow(
                    dto = c,
                    showActions = auth != null,
                    onVote = { value -> voteOn(auth, nav, vm, c, value) },
                    onDelete = { confirmDeleteId = c.id },
                    onReply = { onReply(c) },
                    isReply = false,
                    currentUserId = auth?.id ?: 0,
                    onReport = { reportTarget = "comment" to c.id },
                    onBlock = { blockTarget = c.user },
                )
                // Replies, one level deep, with a light connector.
                if (c.replies.isNotEmpty()) {
                    // height(IntrinsicSize.Min) gives the Row a fixed height taken from its
                    // children, so the 2 dp Box with fillMaxHeight stretches exactly as tall as
                    // the replies column beside it.
                    Row(Modifier.fillMaxWidth().padding(start = 18.dp).height(IntrinsicSize.Min)) {
                        Box(Modifier.width(2.dp).fillMaxHeight().background(borderLight))
                        Column(Modifier.padding(start = 10.dp)) {
                            // Replies pass isReply=true, which shrinks the avatar and padding and
                            // adds the link to the replied-to user before the body.
                            c.replies.forEach { r ->
                                CommentRow(
                                    dto = r,
                                    showActions = auth != null,
                                    onVote = { value -> voteOn(auth, nav, vm, r, value) },
                                    onDelete = { confirmDeleteId = r.id },
                                    onReply = { onReply(r) },
                                    isReply = true,
                                    currentUserId = auth?.id ?: 0,
                                    onReport = { reportTarget = "comment" to r.id },
                                    onBlock = { blockTarget = r.user },
                                )
                            }
                        }
                    }
                }
            }

            // Paging.
            if (state.items.size < state.totalTop) {
                // items holds top-level comments only, with replies nested inside them, so it is
                // compared with totalTop rather than total. For example, totalTop 45 and 20 items
                // shows the button.
                val loadingMore = state.loadingMore
                // loadMore fires from a tap and also from onGloballyPositioned whenever the button
                // is attached with a non-zero height, so scrolling it into layout pages
                // automatically. enabled=!loadingMore only disables the tap path.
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
                        // The remaining count is totalTop minus loaded items; in the example
                        // above, 45 − 20 = 25.
                        Text("Шарҳҳои бештар (${state.totalTop - state.items.size})", color = primaryGreen)
                    }
                }
            }
        }
    }

    // Moderation dialogs + delete confirm.
    ModerationDialogs(
        reportTarget = reportTarget,
        blockTarget = blockTarget,
        onCloseReport = { reportTarget = null },
        onCloseBlock = { blockTarget = null },
        onHidden = { _, _ -> vm.reload() },
        onBlocked = { vm.reload() },
    )
    // Confirming calls vm.delete(id) and then closes the dialog; dismissing or cancelling only
    // closes it, with no call.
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





/**
 * Active chips are filled green with onPrimary text; inactive chips are transparent with a green
 * border and green text. The label is always uppercased.
 */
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
        Text(
            label.uppercase(),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            color = if (active) MaterialTheme.colorScheme.onPrimary else primaryGreen,
        )
    }
}

// Guests are sent to the profile screen; signed-in users may reply when commenting is allowed.
private fun replyTo(
    user: UserDto?,
    actions: AppNavActions?,
    model: CommentsViewModel,
    uiState: State<CommentsUiState>,
    target: CommentDto,
) {
    // This uses OR: a signed-in user may reply if either the state flag or the account flag allows
    // it, looser than the composer's check. When both deny it, the tap does nothing.
    if (user == null) {
        actions?.openProfile?.invoke()
    } else if (uiState.value.canComment || user.canComment) {
        model.setReply(target)
    }
}

// Guests are sent to the profile screen instead of voting.
private fun voteOn(
    user: UserDto?,
    actions: AppNavActions?,
    model: CommentsViewModel,
    comment: CommentDto,
    value: Int,
) {
    // value comes from CommentRow as 1 or -1. No toggle logic happens here; the view model
    // receives the comment id and the raw value.
    if (user == null) {
        actions?.openProfile?.invoke()
    } else {
        model.vote(comment.id, value)
    }
}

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
    // Each CommentRow instance remembers its own menu state, so opening one row's menu leaves the
    // others closed.
    val menuOpen = remember { mutableStateOf(false) }
    val nav = LocalAppNav.current
    // Remembered with nav as the key so the lambda keeps its identity across recompositions, which
    // lets the remember calls below reuse their lambdas. It receives either a numeric id string or
    // "@name".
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
            // Replies use a 28 dp avatar and top-level comments 36 dp, matching the smaller
            // vertical padding for replies.
            UserAvatar(dto.user.avatar, dto.user.fullName, sizeDp = if (isReply) 28 else 36)
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            // Name + time on one header row
            Row(verticalAlignment = Alignment.CenterVertically) {
                UserNameLine(
                    dto.user.fullName, dto.user.favTeam, Modifier.weight(1f),
                    onClick = { openUser(dto.user.id.toString()) },
                    isAdmin = dto.user.isAdmin,
                    isVerified = dto.user.isVerified
                )
                Spacer(Modifier.width(6.dp))
                // timeAgo gives an empty string for a missing or unparsable timestamp, so the
                // header then shows just the name.
                Text(timeAgo(dto.createdAt), color = textLight, fontSize = 11.sp)
            }
            Spacer(Modifier.height(3.dp))
            // Only replies get a prefix: when dto.replyTo is set, the body starts with a link to
            // that user followed by ", ".
            val rt = if (isReply) dto.replyTo else null
            val prefix: (AnnotatedString.Builder.() -> Unit)? = rt?.let {
                // Keyed on the replied-to user and openUser, so the builder lambda is rebuilt only
                // when either changes.
                remember(it, openUser) {
                    {
                        appendUserLink(it.fullName) { openUser(it.id.toString()) }
                        append(", ")
                    }
                }
            }
            // Mentions in the body open "@name" through openUser, so they use the same navigation
            // as avatar and name taps.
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
                // myVote 1 fills the thumb-up icon and -1 fills the thumb-down icon; 0 or any
                // other value leaves both outlined.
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
                // The reply action is clickable even for guests; replyTo then sends them to the
                // profile instead.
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
                Spacer(Modifier.weight(1f))
                // Boshqa kishi bo'lsa — bayroqcha (○ murojaat / ban)
                if (showActions && dto.user.id != currentUserId) {
                    // Shown only to a signed-in viewer on someone else's comment; guests never see
                    // it because showActions is false.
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
                            // The block entry is left out for admin authors; profile and report
                            // stay available for them.
                            if (!dto.user.isAdmin) {
                                DropdownMenuItem(
                                    text = { Text("🚫 Блоклаш") },
                                    onClick = { menuOpen.value = false; onBlock() },
                                    leadingIcon = { Icon(Icons.Default.Block, null) }
                                )
                            }
                        }
                    }
                    // This spacer appears only when the delete icon follows, so the menu icon sits
                    // flush at the end otherwise.
                    if (dto.canDelete) Spacer(Modifier.width(10.dp))
                }
                // The delete icon depends only on the server flag dto.canDelete, not on
                // showActions or on who wrote the comment.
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
    // Without enabled the row gets no clickable modifier, so it still shows the count and tint but
    // ignores taps.
    Row(
        Modifier.clip(RoundedCornerShape(8.dp))
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 4.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, Modifier.size(16.dp), tint = if (selected) tint else textLight)
        Spacer(Modifier.width(4.dp))
        // A count of 0 or less shows an empty string, leaving only the icon.
        Text(
            if (count > 0) "$count" else "",
            color = if (selected) tint else textLight,
            fontSize = 12.sp, fontWeight = FontWeight.SemiBold
        )
    }
}

// Relative age of an ISO timestamp; falls back to a date after a week, "" on blank or unparsable input.
private fun timeAgo(iso: String?): String {
    // A null or blank input returns "" before parsing; any parse exception below also yields "".
    if (iso.isNullOrBlank()) return ""
    return try {
        // OffsetDateTime.parse needs an offset in the string; a timestamp without one throws and
        // ends in "".
        val then = OffsetDateTime.parse(iso).toInstant()
        val now = AppTime.now()
        // Negative differences, meaning timestamps ahead of AppTime.now(), are clamped to 0 and
        // show the "just now" text.
        val sec = Duration.between(then, now).seconds.coerceAtLeast(0)
        // The branches use integer division. For example, 7,500 s gives 7500/3600 = 2 hours,
        // 90,000 s gives 1 day, and 600,000 s gives 6 days. From 604,800 s (7 days) on, the date
        // is formatted as dd.MM.yyyy in AppTime.zone().
        when {
            sec < 60 -> "ҳозир"
            sec < 3_600 -> "${sec / 60} дақ"
            sec < 86_400 -> "${sec / 3_600} соат"
            sec < 604_800 -> "${sec / 86_400} рӯз"
            else -> DateTimeFormatter.ofPattern("dd.MM.yyyy")
                .format(OffsetDateTime.parse(iso).atZoneSameInstant(AppTime.zone()))
        }
    } catch (e: Exception) { "" }
}
