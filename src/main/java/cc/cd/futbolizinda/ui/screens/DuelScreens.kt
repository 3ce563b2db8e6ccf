/*
 * Compose screens for quiz duels against another user: a list screen with user search and an
 * invite confirmation dialog, a play screen that shows a scoreboard and reloads itself while a
 * duel is pending, and a join screen that opens a duel once its invite token has been accepted.
 * Each screen gets its view model from the factory returned by rememberAppFactory and collects its
 * states. Values flow down into composables, and user actions go back to the view model as calls,
 * some of which report a result through a callback. The smaller composables here (stat tile,
 * titled card, user row, message, result view, record row) share the same color constants and
 * rounded shapes across these screens.
 */
package cc.cd.futbolizinda.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SportsMma
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.network.dto.CommentUser
import cc.cd.futbolizinda.network.dto.DuelSummary
import cc.cd.futbolizinda.network.dto.QuizState
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.components.SubTopBar
import cc.cd.futbolizinda.ui.theme.bgLight
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.cardLight
import cc.cd.futbolizinda.ui.theme.highlight
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textLight
import kotlinx.coroutines.delay

internal val DuelRed = Color(0xFFE53935)
internal val DuelDark = Color(0xFFB71C1C)
internal val WinGreen = Color(0xFF16A34A)

/**
 * Whole hours and leftover minutes are derived by integer division, and leftover seconds are
 * dropped. For example, 3725 s gives h = 1 and m = 2, which selects the hour-and-minute form; 59 s
 * gives h = 0 and m = 0, which selects the minute-only form showing 0.
 */
internal fun leftLabel(sec: Long): String {
    val h = sec / 3600; val m = (sec % 3600) / 60
    return if (h > 0) "$h соат $m дақ" else "$m дақиқа"
}

/**
 * Builds a plain-text ACTION_SEND intent with the invite message followed by the URL on a new
 * line, then wraps it in a chooser so the user picks the target app each time.
 */
fun shareDuelLink(ctx: android.content.Context, url: String) {
    val text = "⚔️ Шуморо ба рақобат дар викторинаи Футболи Зинда даъват мекунам! 20 савол — кӣ бештар медонад?\n$url"
    val send = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
        type = "text/plain"; putExtra(android.content.Intent.EXTRA_TEXT, text)
    }
    ctx.startActivity(android.content.Intent.createChooser(send, "Фиристодани истинод"))
}

// ───────────────────── List screen ─────────────────────

@Composable
fun DuelsScreen(
    onBack: () -> Unit,
    onOpenDuel: (Int) -> Unit,
    onOpenUser: (Int) -> Unit,
) {
    // The list, loading, busy, search-result and searching states are all read from one view
    // model, scoped to this destination through the shared factory. The query text and the user
    // awaiting invite confirmation live only in this composable's remembered state.
    val factory = rememberAppFactory()
    val vm: DuelsViewModel = viewModel(factory = factory)
    val listState = vm.list.collectAsState()
    val loadingState = vm.loading.collectAsState()
    val busyState = vm.busy.collectAsState()
    val foundState = vm.found.collectAsState()
    val searchingState = vm.searching.collectAsState()
    val ctx = LocalContext.current
    fun toast(msg: String) = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
    val queryState = remember { mutableStateOf("") }
    val confirmInviteState = remember { mutableStateOf<CommentUser?>(null) }

    // Keyed on Unit, so the initial load runs once when the screen enters composition and does not
    // run again on recomposition.
    LaunchedEffect(Unit) { vm.load() }
    // Compose restarts this effect, cancelling the previous run, each time the query text changes,
    // so every new value reaches vm.search, including the empty string after a successful invite.
    LaunchedEffect(queryState.value) { vm.search(queryState.value) }

    Scaffold(
        topBar = { SubTopBar("Рақобатҳо", onBack, Icons.Default.SportsMma) },
        containerColor = bgLight,
        contentWindowInsets = WindowInsets(0),
    ) { pad ->
        DuelsScreenContent(
            listState, vm, loadingState, onOpenUser, ctx, onOpenDuel, busyState,
            queryState, searchingState, foundState, confirmInviteState,
        )(pad)
    }

    // This copies to a local because a state's value can't be smart-cast to non-null.
    val invite = confirmInviteState.value
    // Setting the state back to null closes the dialog, whether by dismiss, cancel or confirm.
    if (invite != null) {
        AlertDialog(
            onDismissRequest = { confirmInviteState.value = null },
            title = { Text("Даъвати рақобат") },
            text = {
                Text(
                    "${invite.fullName} ба рақобат (20 савол) даъват карда шавад?",
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    confirmInviteState.value = null
                    vm.action("invite", null, invite.id) { err ->
                        toast(err ?: "Даъват фиристода шуд ✓")
                        // The confirm button clears the dialog state before starting the request,
                        // so the dialog closes at once while the captured invite still supplies
                        // the user id. A non-null err is shown as the toast text; on success a
                        // fixed message is shown and the query is reset, which triggers the search
                        // effect again with an empty query.
                        if (err == null) queryState.value = ""
                    }
                }) { Text("Фиристод", color = DuelRed, fontWeight = FontWeight.ExtraBold) }
            },
            dismissButton = {
                TextButton(onClick = { confirmInviteState.value = null }) { Text("Бекор") }
            },
        )
    }
}

/**
 * Renders a compact value-over-label tile in white text on a translucent white background. It
 * relies on the caller to place it on a colored surface, and the caller's modifier supplies its
 * width. The label is limited to one line.
 */
@Composable
internal fun DuelStat(value: String, label: String, modifier: Modifier = Modifier) {
    Column(
        modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White.copy(alpha = 0.16f))
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
        Text(label, color = Color.White.copy(alpha = 0.9f), fontSize = 10.sp, maxLines = 1)
    }
}

/**
 * Renders a titled card with a column slot for content. When highlighted, the border is added
 * after the bottom padding, so it wraps only the card and not the 12 dp gap below it. The border
 * uses the same 16 dp corner radius as the card shape so the outline follows the corners.
 */
@Composable
internal fun DuelCard(
    title: String,
    highlighted: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp)
            .then(
                if (highlighted) Modifier.border(
                    width = 2.dp,
                    color = DuelRed,
                    shape = RoundedCornerShape(16.dp),
                ) else Modifier,
            ),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = cardLight),
    ) {
        Column(Modifier.padding(14.dp)) {
            Text(title, fontSize = 15.sp, fontWeight = FontWeight.Bold, color = textDark)
            Spacer(Modifier.height(8.dp))
            content()
        }
    }
}

/**
 * Renders a user row in which only the avatar-and-name part, weighted to take the free width, is
 * clickable and opens the user. The trailing slot sits outside that clickable area, so buttons
 * placed there do not also fire onClick. Clipping comes before clickable so the press ripple stays
 * inside the rounded corners.
 */
@Composable
internal fun DuelUserRow(user: CommentUser, onClick: () -> Unit, trailing: @Composable RowScope.() -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(10.dp))
                .clickable(onClick = onClick),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            UserAvatar(user.avatar, user.fullName, 40)
            Spacer(Modifier.width(10.dp))
            UserNameLine(
                user.fullName, user.favTeam, fontSize = 14.sp,
                isAdmin = user.isAdmin, isVerified = user.isVerified,
            )
        }
        trailing()
    }
}

// ───────────────────── Live quiz vs opponent ─────────────────────

@Composable
fun DuelPlayScreen(
    duelId: Int,
    onBack: () -> Unit,
    onDuels: () -> Unit,
) {
    // State is read through a delegate, while the busy flag is passed on as a State object. The
    // effects below are keyed so that loading, error display and polling each restart only when
    // their own inputs change.
    val factory = rememberAppFactory()
    val vm: DuelPlayViewModel = viewModel(factory = factory)
    val st by vm.state.collectAsState()
    val busyState = vm.busy.collectAsState()
    val error by vm.error.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    val ctx = LocalContext.current

    // The duel is loaded again whenever duelId changes, which covers navigating between duels
    // while the same view model instance is kept.
    LaunchedEffect(duelId) { vm.load(duelId) }
    // showSnackbar suspends until the snackbar is dismissed or times out, so clearError runs only
    // after the message has been shown.
    LaunchedEffect(error) {
        val e = error
        if (e != null) {
            snackbar.showSnackbar(e)
            vm.clearError()
        }
    }

    // Reload every 20 s while waiting for the opponent to accept or to finish an active duel.
    LaunchedEffect(st?.status, st?.duel?.status) {
        // live is computed once per launch. It is true for "waiting_accept", or for "done" while
        // the duel itself is still "active", and false while the state is null. Because live never
        // changes inside a run, the loop ends only when a reload changes either key, which
        // restarts the effect with a fresh check, or when the screen leaves composition.
        val live = st?.let {
            (it.status == "done" && it.duel?.status == "active") || it.status == "waiting_accept"
        } ?: false
        while (live) { delay(20_000); vm.load(duelId) }
    }

    Scaffold(
        topBar = { SubTopBar("Рақобат", onBack, Icons.Default.SportsMma) },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = bgLight,
        contentWindowInsets = WindowInsets(0),
    ) { pad ->
        // capture data in locals (delegated `by` blocks are not smart-cast in scope)
        val stateVal = st
        // duelVal is null until the state has loaded, and the opponent half of the header is
        // hidden until then.
        val duelVal = stateVal?.duel
        Column(
            Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp),
        ) {
            // Duel scoreboard header
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(
                        Brush.linearGradient(listOf(DuelDark, DuelRed)),
                    )
                    .padding(16.dp),
            ) {
                // Falls back to 20 questions in the title before the state arrives.
                Text("⚔️ Рақобат · ${stateVal?.perDay ?: 20} савол",
                    color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
                if (duelVal != null) {
                    Spacer(Modifier.height(10.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Ман", Modifier.weight(1f), color = Color.White, fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center)
                        Text("VS", color = Color.White, fontWeight = FontWeight.ExtraBold, fontSize = 22.sp)
                        Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                            UserAvatar(duelVal.opponent.avatar, duelVal.opponent.fullName, 40)
                            Text(duelVal.opponent.fullName, color = Color.White, fontWeight = FontWeight.Bold,
                                maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = cardLight),
            ) {
                // The card body receives the state, the duel, the view model, the busy state and
                // the navigation callback. What it shows is decided inside DuelPlayCardContent.
                DuelPlayCardContent(stateVal, duelVal, vm, ctx, onDuels, busyState)
            }
            Spacer(Modifier.height(20.dp))
        }
    }
}

// ───────────────────── Invite link ─────────────────────

@Composable
fun DuelJoinScreen(
    token: String,
    onBack: () -> Unit,
    onGoLogin: () -> Unit,
    onOpenDuel: (Int) -> Unit,
    onDuels: () -> Unit,
) {
    // The logged-in flag and the error are passed down as State objects. joinedId is read through
    // a delegate so the navigation effect can key on its plain value.
    val factory = rememberAppFactory()
    val vm: DuelJoinViewModel = viewModel(factory = factory)
    val loggedInState = vm.loggedIn.collectAsState()
    val errorState = vm.error.collectAsState()
    val joined by vm.joinedId.collectAsState()

    // Processing of the invite token starts again only when the token itself changes.
    LaunchedEffect(token) { vm.start(token) }
    LaunchedEffect(joined) {
        // A positive id means a duel has been joined, and the screen then opens that duel. Zero or
        // below is treated as not joined yet. Keying on the value means each new id navigates
        // once.
        if (joined > 0) onOpenDuel(joined)
    }

    Scaffold(
        topBar = { SubTopBar("Даъвати рақобат", onBack, Icons.Default.SportsMma) },
        containerColor = bgLight,
        contentWindowInsets = WindowInsets(0),
    ) { pad ->
        Column(
            Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp),
        ) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(
                        Brush.linearGradient(listOf(DuelDark, DuelRed)),
                    )
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("⚔️", fontSize = 40.sp)
                Text("Шуморо ба рақобат даъват карданд",
                    color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold,
                    textAlign = TextAlign.Center)
                Text(
                    "Викторинаи футболӣ: 20 саволи якхела барои ҳарду, ҳар савол 20 сония. Кӣ бештар медонад?",
                    modifier = Modifier.padding(top = 4.dp),
                    color = Color.White.copy(alpha = 0.9f), fontSize = 13.sp, textAlign = TextAlign.Center,
                )
            }
            Spacer(Modifier.height(12.dp))

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = cardLight),
            ) {
                DuelJoinScreenContent(errorState, loggedInState, onDuels, onGoLogin)
            }
        }
    }
}

/**
 * Renders a centered message block. An empty big or sub string is skipped entirely rather than
 * drawn as a blank line, so callers pass "" to leave out the large symbol or the subtitle.
 */
@Composable
internal fun DuelMessage(big: String, title: String, sub: String) {
    Column(
        Modifier.fillMaxWidth().padding(bottom = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (big.isNotEmpty()) Text(big, fontSize = 40.sp)
        Text(title, fontSize = 17.sp, fontWeight = FontWeight.Bold, color = textDark, textAlign = TextAlign.Center)
        if (sub.isNotEmpty()) Text(sub, color = textLight, fontSize = 13.sp, textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 4.dp))
    }
}

/**
 * The duel counts as finished only when its status is "finished". Until then, the title ignores
 * result and shows the waiting text. A result other than "win" or "loss" falls through to the draw
 * title and the neutral color.
 */
@Composable
internal fun DuelResult(st: QuizState, d: DuelSummary, onNext: () -> Unit) {
    val ctx = LocalContext.current
    val finished = d.status == "finished"
    val title = when {
        !finished -> "⏳ Интизори рақиб…"
        d.result == "win" -> "🏆 Шумо ғолиб шудед!"
        d.result == "loss" -> "😔 Шумо мағлуб шудед"
        else -> "🤝 Баробарӣ"
    }
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        ProgressDots(st, -1)
        Spacer(Modifier.height(12.dp))
        Text(title, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold,
            color = if (!finished) textDark else if (d.result == "win") WinGreen else if (d.result == "loss") DuelRed else textDark,
            textAlign = TextAlign.Center)
        // A missing own score shows as 0 and a missing opponent score as "?", so an unfinished
        // opponent is not shown as having scored zero.
        Text("${d.me.score ?: 0} : ${d.them.score ?: "?"}",
            fontSize = 44.sp, fontWeight = FontWeight.ExtraBold, color = textDark)
        Text("Шумо · ${d.opponent.fullName}", color = textLight, fontSize = 13.sp)
        Spacer(Modifier.height(6.dp))
        if (finished) {
            // The opponent's time is appended only when it is present, while a missing own time is
            // shown as 0.
            Text(
                "⏱ Вақти шумо: ${d.me.timeSec ?: 0} с" +
                    (if (d.them.timeSec != null) " · рақиб: ${d.them.timeSec} с" else ""),
                color = textLight, fontSize = 12.sp,
            )
            Spacer(Modifier.height(12.dp))
            OutlinedButton(
                onClick = {
                    val who = d.opponent.fullName
                    val text = "⚔️ Рақобат дар Футболи Зинда: ман ${d.me.score ?: 0} : ${d.them.score ?: 0} $who" +
                        (if (d.result == "win") " 🏆" else "") +
                        "\nhttps://quiz-app.example/duels.php"
                    val send = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
                        type = "text/plain"; putExtra(android.content.Intent.EXTRA_TEXT, text)
                    }
                    ctx.startActivity(android.content.Intent.createChooser(send, "Мубодила"))
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("📤 Мубодилаи натиҷа") }
        } else {
            // Shows whether the opponent has started yet, plus the time left from expiresIn,
            // formatted by leftLabel with hours and minutes.
            Text(
                "Рақиб " + (if (d.them.started) "ҳоло бозӣ дорад" else "ҳанӯз оғоз накардааст") +
                    " · то анҷом " + leftLabel(d.expiresIn),
                color = textLight, fontSize = 12.sp, textAlign = TextAlign.Center,
            )
        }
        Spacer(Modifier.height(8.dp))
        // Shown in both the finished and unfinished branches, so the user can always return to the
        // duel list from the result view.
        Button(
            onClick = onNext,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = brandGreen,
            ),
        ) { Text("Ба рӯйхати рақобатҳо") }
    }
}

/** Duel record row; draws are what remains of played after wins and losses. */
@Composable
fun DuelStatsRow(played: Int, wins: Int, losses: Int, onClick: (() -> Unit)? = null) {
    // For example, played 10, wins 6 and losses 3 give 1 draw. If wins plus losses ever exceed
    // played, the count is clamped to 0 instead of going negative.
    val draws = (played - wins - losses).coerceAtLeast(0)
    // clickable is applied only when onClick is given and before the padding, so the whole rounded
    // row including its padding is the tap target, and a row without a handler shows no press
    // feedback.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(highlight)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("⚔️ Рақобатҳо: $played", color = textDark, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(1f))
        Text("🏆 $wins · 😔 $losses · 🤝 $draws", color = textDark, fontSize = 13.sp)
    }
}
