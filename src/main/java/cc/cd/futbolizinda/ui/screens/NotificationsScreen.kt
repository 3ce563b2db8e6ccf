package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.data.AppTime
import cc.cd.futbolizinda.ui.components.LoadingBox
import cc.cd.futbolizinda.ui.components.SubTopBar
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.bgLight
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
    val ins = OffsetDateTime.parse(iso).toInstant()
    // Timestamps slightly ahead of the app clock clamp to 0 and read as "ҳозир" instead of a
    // negative age.
    val d = Duration.between(ins, AppTime.now()).seconds.coerceAtLeast(0)
    when {
        d < 60 -> "ҳозир"
        // Integer division truncates: 150 s gives "2 дақ пеш", 7200 s gives "2 соат пеш".
        d < 3600 -> "${d / 60} дақ пеш"
        d < 86400 -> "${d / 3600} соат пеш"
        d < 7 * 86400 -> "${d / 86400} рӯз пеш"
        else -> DateTimeFormatter.ofPattern("dd.MM.yyyy").format(ins.atZone(AppTime.zone()))
    }
} catch (_: Exception) { "" }

@Composable
fun NotificationsScreen(
    onBack: () -> Unit,
    onOpen: (String, String) -> Unit,
    onGoLogin: () -> Unit,
) {
    val vm: NotificationsViewModel = viewModel(factory = rememberAppFactory())
    val items by vm.items.collectAsState()
    val loading by vm.loading.collectAsState()
    val loggedIn by vm.loggedIn.collectAsState()
    // Keyed on Unit, so it loads once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.load() }

    Scaffold(
        topBar = { SubTopBar("Огоҳиҳо", onBack, Icons.Default.Notifications) },
        containerColor = bgLight,
    ) { pad ->
        if (loading && items.isEmpty()) {
            // The spinner replaces the list only while nothing is loaded yet. Later reloads keep
            // the current items visible.
            Box(Modifier.padding(pad).fillMaxSize()) { LoadingBox() }
            return@Scaffold
        }
        LazyColumn(
            modifier = Modifier.padding(pad).fillMaxSize(),
            contentPadding = PaddingValues(vertical = 8.dp),
        ) {
            // Logged-out users see the prompt above the list, and the empty marker can appear
            // below it.
            if (!loggedIn) item { NotificationsLoginPrompt(onGoLogin) }
            if (items.isEmpty()) item { NotificationsEmpty() }
            // Ids must be unique: LazyColumn throws on duplicate keys. Stable keys keep rows in
            // place across reloads.
            items(items, key = { it.id }) { n -> NotificationItem(n, onOpen) }
            // The load-more row appears only once 30 or more items are present.
            if (items.size >= 30) item { NotificationsLoadMore(vm, items) }
        }
    }
}
