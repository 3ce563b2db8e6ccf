/*
 * Shows the signed-in user's notifications as a scrolling list and lets them open the linked
 * content. NotificationsScreen gets its view model from rememberAppFactory, collects the items,
 * loading and loggedIn flows, and asks the view model to load once. A loading indicator appears
 * only while nothing has been fetched yet. Otherwise the list shows, in order, an optional login
 * prompt, an empty message, one row per notification, and a footer once 30 or more items are
 * present. Each row turns its type into an emoji with notifIcon and its timestamp into an age with
 * ago.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.data.AppTime
import cc.cd.futbolizinda.ui.components.EmptyBox
import cc.cd.futbolizinda.ui.components.LoadingBox
import cc.cd.futbolizinda.ui.components.SubTopBar
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.bgLight
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.cardLight
import cc.cd.futbolizinda.ui.theme.highlight
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textLight
// The DTO goes under another name here: NotificationItem is the row composable below.
import cc.cd.futbolizinda.network.dto.NotificationItem as NotificationDto
import java.time.Duration
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/** Emoji shown for each notification type. */
private fun notifIcon(type: String): String = when (type) {
    "duel_invite" -> "⚔️"
    "duel_accept" -> "✅"
    "duel_decline" -> "❌"
    "duel_cancel" -> "⌛"
    "duel_turn" -> "🎯"
    "duel_result" -> "🏆"
    "duel_remind" -> "⏰"
    "chat_reply" -> "💬"
    "chat_reaction" -> "❤️"
    "mention" -> "🗣"
    "comment_reply" -> "💬"
    "news" -> "📰"
    "manual" -> "📣"
    "match_start" -> "▶️"
    "match_ht" -> "⏸"
    "match_goal" -> "⚽"
    "match_end" -> "🏁"
    else -> "🔔"
}

/** Tajik "time ago" label from an ISO timestamp; empty if it can't be parsed. */
private fun ago(iso: String): String = try {
    // The timestamp needs an offset to parse. A missing offset or a malformed string throws, and
    // the catch turns that into an empty label.
    val ins = OffsetDateTime.parse(iso).toInstant()
    // This is clamped to zero, so a timestamp slightly ahead of AppTime.now() reads as "now"
    // rather than as a negative age.
    val d = Duration.between(ins, AppTime.now()).seconds.coerceAtLeast(0)
    when {
        d < 60 -> "ҳозир"
        // Integer division truncates. For example, 119 seconds gives 119 / 60 = 1 minute, and 7200
        // seconds falls to the next branch as 7200 / 3600 = 2 hours.
        d < 3600 -> "${d / 60} дақ пеш"
        d < 86400 -> "${d / 3600} соат пеш"
        // Ages of 604800 seconds (seven days) or more fall through to an absolute date, formatted
        // in AppTime's zone.
        d < 7 * 86400 -> "${d / 86400} рӯз пеш"
        else -> DateTimeFormatter.ofPattern("dd.MM.yyyy").format(ins.atZone(AppTime.zone()))
    }
} catch (_: Exception) { "" }

/**
 * onOpen receives a row's link type and link id. onGoLogin is reached only from the login prompt.
 */
@Composable
fun NotificationsScreen(
    onBack: () -> Unit,
    onOpen: (String, String?) -> Unit,
    onGoLogin: () -> Unit,
) {
    // viewModel() scopes the instance to the current ViewModelStoreOwner, so the same view model
    // and its state survive recomposition.
    val vm: NotificationsViewModel = viewModel(factory = rememberAppFactory())
    val items by vm.items.collectAsState()
    val loading by vm.loading.collectAsState()
    val loggedIn by vm.loggedIn.collectAsState()
    // With a Unit key this runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.load() }

    Scaffold(
        topBar = { SubTopBar("Огоҳиҳо", onBack, Icons.Default.Notifications) },
        containerColor = bgLight,
    ) { pad ->
        if (loading && items.isEmpty()) {
            // This branch applies only while nothing has been fetched yet. A later reload with
            // items already present keeps the list on screen.
            Box(Modifier.padding(pad).fillMaxSize()) { LoadingBox() }
            // Leaving the content lambda here keeps the LazyColumn from being composed alongside
            // the loading box.
            return@Scaffold
        }
        LazyColumn(
            modifier = Modifier.padding(pad).fillMaxSize(),
            contentPadding = PaddingValues(vertical = 8.dp),
        ) {
            // The prompt and the empty message are independent conditions, so a logged-out user
            // with no items sees both.
            if (!loggedIn) item { NotificationsLoginPrompt(onGoLogin) }
            if (items.isEmpty()) item { NotificationsEmpty() }
            // Keying by id keeps rows stable when pages are appended. Ids must be unique within
            // the list, because LazyColumn rejects duplicate keys.
            items(items, key = { it.id }) { n -> NotificationItem(n, onOpen) }
            // With fewer than 30 items no footer is added, so loadMore is never triggered from
            // this screen.
            if (items.size >= 30) item { NotificationsLoadMore(vm, items) }
        }
    }
}

/** Asks a logged-out user to log in; the list below shows only the public notifications. */
@Composable
private fun NotificationsLoginPrompt(onGoLogin: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(cardLight)
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Барои дидани огоҳиҳои худ ворид шавед", color = textDark, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        Button(
            onClick = onGoLogin,
            colors = ButtonDefaults.buttonColors(containerColor = brandGreen),
        ) { Text("Ворид шудан") }
    }
}

@Composable
private fun NotificationsEmpty() {
    EmptyBox("Ҳоло огоҳӣ нест")
}

/**
 * One notification: the type's emoji, title, body and age. A tap hands (link_type, link_id) to
 * onOpen; a row without a link type opens nothing.
 */
@Composable
private fun NotificationItem(n: NotificationDto, onOpen: (String, String?) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { n.linkType?.takeIf { it.isNotBlank() }?.let { onOpen(it, n.linkId) } }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            Modifier.size(40.dp).clip(CircleShape).background(highlight),
            contentAlignment = Alignment.Center,
        ) { Text(notifIcon(n.type), fontSize = 18.sp) }
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives the text column the width left over after the icon and spacer, so long
        // text wraps instead of overflowing.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // A blank title or body is left out entirely, so spacedBy leaves no empty gap for it.
            if (n.title.isNotBlank()) {
                Text(n.title, color = textDark, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            if (n.body.isNotBlank()) {
                Text(n.body, color = textDark, fontSize = 13.sp, maxLines = 4, overflow = TextOverflow.Ellipsis)
            }
            // The age line is always composed, even when ago returns an empty string.
            Text(ago(n.createdAt), color = textLight, fontSize = 11.sp)
        }
    }
}

/**
 * Shown under a full page: it asks for the next page as it comes into view (the VM ignores
 * repeated calls while a page loads or after the last one), and the button asks again.
 */
@Composable
private fun NotificationsLoadMore(vm: NotificationsViewModel, items: List<NotificationDto>) {
    // Keyed on items.size, this runs when the footer first composes and again after each change in
    // the count while it stays composed. Because LazyColumn composes items lazily, that happens as
    // the user scrolls near the end.
    LaunchedEffect(items.size) { vm.loadMore() }
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // The button calls the same loadMore, which gives a manual retry if the automatic request
        // brought nothing.
        TextButton(onClick = { vm.loadMore() }) { Text("Боз нишон додан", color = brandGreen) }
    }
}
