/*
 * Shows the daily football quiz and its leaderboard. QuizScreen gets a QuizViewModel from the app
 * factory, collects its quiz, loading, busy, error and user flows, and passes them all to
 * QuizContent. QuizRules and QuizDone render the rules view and the end-of-day summary from a
 * QuizState. QuizTopScreen keeps the selected period in remembered state: QuizPeriodTabs writes
 * that state, an effect keyed on it calls load, and QuizTopContent receives that period's entry
 * from the view model's data map. TopRow draws a single leaderboard entry.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.network.dto.QuizState
import cc.cd.futbolizinda.network.dto.QuizTopRow
import cc.cd.futbolizinda.ui.components.SubTopBar
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.BgLight
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.CardLight
import cc.cd.futbolizinda.ui.theme.Highlight
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextLight

/** The leaderboard's periods: the key sent as quiz_top.php?period and the tab label. */
private val quizPeriods = listOf("day" to "Имрӯз", "week" to "Ҳафта", "month" to "Моҳ", "all" to "Ҳамаи вақт")

/** The daily quiz: rules, timed questions with their reveal, and the day's summary. */
@Composable
fun QuizScreen(
    onBack: () -> Unit,
    onLoginPrompt: () -> Unit,
    onTopClick: () -> Unit,
    onDuelsClick: () -> Unit,
) {
    // viewModel returns the same instance for the current ViewModelStoreOwner on every
    // recomposition, so these flows always come from one view model.
    val vm: QuizViewModel = viewModel(factory = rememberAppFactory())
    val state by vm.quiz.collectAsState()
    val loading by vm.loading.collectAsState()
    val busy by vm.busy.collectAsState()
    val error by vm.error.collectAsState()
    val user by vm.user.collectAsState()
    // remember keeps a single SnackbarHostState across recompositions, so a message already
    // showing is not lost on redraw.
    val snackbar = remember { SnackbarHostState() }

    // Loads on entry and again when the signed-in user changes.
    LaunchedEffect(user?.id) { vm.load() }
    // showSnackbar suspends until the message is dismissed or times out, so clearError runs only
    // after that. A new error value restarts this effect and cancels the snackbar still pending.
    LaunchedEffect(error) {
        // The delegated property cannot be smart-cast, so it is copied into a local before the
        // null check.
        val e = error
        if (e != null) {
            snackbar.showSnackbar(e)
            vm.clearError()
        }
    }

    // Zero content insets stop the Scaffold from adding system-bar padding to pad, so pad covers
    // only the top bar.
    Scaffold(
        topBar = {
            SubTopBar("Викторинаи рӯзона", onBack, Icons.Default.Quiz) { QuizTopBarActions(onTopClick) }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = BgLight,
        contentWindowInsets = WindowInsets(0),
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState())) {
            QuizContent(state, vm, onLoginPrompt, onTopClick, onDuelsClick, loading, user, busy)
        }
    }
}

/** The rules; a guest's button leads to login, a signed-in user's starts the quiz. */
@Composable
internal fun QuizRules(state: QuizState, guest: Boolean, busy: Boolean, onAction: () -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        Text("📋 Қоидаҳои викторина", color = TextDark, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        RuleRow("🔢", "Ҳар рӯз ${state.perDay} саволи нав дар бораи футбол.")
        RuleRow("⏱", "Барои ҳар савол ${state.seconds} сония. Вақт тамом шавад — ҷавоб нодуруст.")
        RuleRow("👆", "Пас аз интихоб — 3 сония натиҷа, баъд саволи навбатӣ худкор.")
        RuleRow("🏆", "Ҳар ҷавоби дуруст — 1 хол. Холҳо ба холи умумӣ ва ТОП илова мешаванд.")
        RuleRow("📅", "Дар як рӯз як бор бозӣ мекунед — саволҳои нав фардо.")
        // The player count appears only when it is positive; zero hides the line.
        if (state.players > 0) {
            Text(
                "👥 Имрӯз ${state.players} нафар бозӣ карданд",
                Modifier.fillMaxWidth().padding(vertical = 8.dp),
                color = TextLight, fontSize = 12.sp, textAlign = TextAlign.Center,
            )
        }
        // Guests see the login hint. Only the button label changes, and the caller's onAction
        // decides what a tap does.
        if (guest) {
            Text(
                "🔒 Барои иштирок ворид шавед",
                Modifier.fillMaxWidth().padding(vertical = 8.dp),
                color = TextDark, fontSize = 14.sp, textAlign = TextAlign.Center,
            )
        }
        Spacer(Modifier.height(8.dp))
        // Taps are ignored while busy is true, so a second request cannot start during a running
        // one.
        Button(
            onClick = onAction,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            enabled = !busy,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = BrandGreen),
        ) {
            Text(if (guest) "Ворид шудан" else "▶ Оғоз кардан")
        }
    }
}

/** The day's summary: score, streak, total points and the time to the next quiz. */
@Composable
internal fun QuizDone(state: QuizState, onTop: () -> Unit, onDuels: () -> Unit) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        ProgressDots(state, -1)
        Spacer(Modifier.height(12.dp))
        Text(
            "🏁 Викторинаи имрӯз анҷом ёфт",
            color = TextDark, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
        )
        // Shows correct answers against the day's total, for example score 7 with perDay 10 gives
        // "7/10".
        Text("${state.score}/${state.perDay}", color = PrimaryGreen, fontSize = 44.sp, fontWeight = FontWeight.ExtraBold)
        Text("ҷавоби дуруст", color = TextLight, fontSize = 13.sp)
        Spacer(Modifier.height(8.dp))
        Text("🔥 Силсила: ${state.streak} · ⭐ Ҳамагӣ: ${state.points} хол", color = TextDark, fontSize = 13.sp)
        // The countdown line appears only when seconds remain; zero or negative hides it.
        if (state.nextInSec > 0) {
            Text("⏰ Саволҳои нав баъд аз ${leftLabel(state.nextInSec)}", color = TextLight, fontSize = 12.sp)
        }
        Spacer(Modifier.height(12.dp))
        Button(
            onClick = onTop,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = BrandGreen),
        ) { Text("🏆 ТОП") }
        OutlinedButton(onClick = onDuels, modifier = Modifier.fillMaxWidth()) { Text("⚔️ Рақобат бо дӯстон") }
    }
}

/** The quiz leaderboard by period; a row opens that user. */
@Composable
fun QuizTopScreen(
    onBack: () -> Unit,
    onUserClick: (Int) -> Unit,
) {
    val vm: QuizTopViewModel = viewModel(factory = rememberAppFactory())
    val data by vm.data.collectAsState()
    // loading is kept as a State object instead of a delegated value, so it is passed on and read
    // inside QuizTopContent.
    val loading = vm.loading.collectAsState()
    // This uses plain remember, not rememberSaveable, so the screen starts on the "day" tab each
    // time it enters composition.
    val period = remember { mutableStateOf("day") }

    // Each period is fetched once; the view model keeps the ones already loaded.
    LaunchedEffect(period.value) { vm.load(period.value) }

    Scaffold(
        topBar = { SubTopBar("ТОП · Викторина", onBack, Icons.Default.EmojiEvents) },
        containerColor = BgLight,
        contentWindowInsets = WindowInsets(0),
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState())) {
            QuizPeriodTabs(period)
            // The map lookup gives null until that period has been loaded.
            QuizTopContent(data[period.value], vm, loading, period, onUserClick)
        }
    }
}

/** Tabs for the leaderboard's periods; a tap switches period. */
@Composable
internal fun QuizPeriodTabs(period: MutableState<String>) {
    // indexOfFirst returns -1 for an unknown key, and coerceAtLeast maps that to the first tab.
    // "week" gives 1, while an unmatched value gives 0 ("day").
    val index = quizPeriods.indexOfFirst { it.first == period.value }.coerceAtLeast(0)
    TabRow(selectedTabIndex = index, containerColor = CardLight) {
        quizPeriods.forEachIndexed { i, (key, label) ->
            Tab(selected = i == index, onClick = { period.value = key }, text = { Text(label) })
        }
    }
}

/** One leaderboard row: rank (medals for the first three), user, answers and time, points. */
@Composable
internal fun TopRow(row: QuizTopRow, isMe: Boolean, onClick: () -> Unit) {
    // Clip comes before background, so the tint has rounded corners. Clickable comes after them,
    // so the ripple is clipped too. The inner padding is last, so the whole padded area responds
    // to taps. The outer 2 dp vertical padding leaves an untinted gap between rows.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (isMe) Highlight else CardLight)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Ranks 1 to 3 become medals and any other rank is printed as a number, so 4 gives "4".
        val rank = when (row.rank) {
            1 -> "🥇"
            2 -> "🥈"
            3 -> "🥉"
            else -> row.rank.toString()
        }
        Text(rank, Modifier.width(30.dp), color = TextLight, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        UserAvatar(row.user.avatar, row.user.fullName, 34)
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            UserNameLine(
                row.user.fullName, row.user.favTeam, fontSize = 14.sp,
                isAdmin = row.user.isAdmin, isVerified = row.user.isVerified,
            )
            // The time is formatted to one decimal place in the default locale, so 12.345 gives
            // "12.3", or "12,3" where the comma is the decimal separator.
            Text("${row.answered} савол · ${"%.1f".format(row.timeSec)} с", color = TextLight, fontSize = 11.sp)
        }
        Text("${row.points} хол", color = PrimaryGreen, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
    }
}
