/*
 * Shows the feedback screen. Signed-out users see a login prompt card. Signed-in users see a form
 * for a new message and, below it, their earlier messages, each with a status badge and any admin
 * reply. FeedbackScreen gets a FeedbackViewModel from the app factory and collects its user,
 * items, sending, error and info streams as Compose state. It asks the view model to load once a
 * user is present and turns each info message into a snackbar before clearing it. FeedbackRow
 * draws one item, using FeedbackTypes for the emoji, a status mapping for the badge and
 * feedbackDate for the timestamp in the app's zone.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import cc.cd.futbolizinda.data.AppTime
import cc.cd.futbolizinda.network.dto.FeedbackItem
import cc.cd.futbolizinda.ui.components.SubTopBar
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.BgLight
import cc.cd.futbolizinda.ui.theme.CardLight
import cc.cd.futbolizinda.ui.theme.Highlight
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextLight

import java.time.OffsetDateTime
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Upper bound on message length, enforced only in the text field's change handler
 * (FeedbackFormContent) and shown by FeedbackCharCounter.
 */
internal const val FEEDBACK_MAX = 2000

/** (server type, emoji, label) */
internal val FeedbackTypes = listOf(
    "bug" to ("\uD83D\uDC1E" to "Хато / мушкилот"),
    "idea" to ("\uD83D\uDCA1" to "Пешниҳод"),
    "question" to ("\u2753" to "Савол"),
    "other" to ("\u2709\uFE0F" to "Дигар"),
)

/**
 * Xabar yuborish + o'z xabarlari va admin javobi.
 */
@Composable
fun FeedbackScreen(onBack: () -> Unit, onGoLogin: () -> Unit) {
    // viewModel returns the same instance across recompositions and configuration changes for this
    // owner, so loaded items and send state are not lost on rotation.
    val vm: FeedbackViewModel = viewModel(factory = rememberAppFactory())
    val user by vm.user.collectAsState()
    val items by vm.items.collectAsState()
    // Kept as State objects: FeedbackFormContent reads them itself.
    val sending = vm.sending.collectAsState()
    val error = vm.error.collectAsState()
    val info by vm.info.collectAsState()
    val snackbar = remember { SnackbarHostState() }

    // Сессия топилгач — ўз хабарларини юкла
    LaunchedEffect(user?.id) { if (user != null) vm.load() }
    // Keyed on info, so the effect starts again only when the value changes. showSnackbar suspends
    // until the snackbar is dismissed, and only then does clearInfo reset the value. That reset
    // relaunches the effect with null, which does nothing. If a new message arrives while one is
    // showing, the running effect is cancelled and the new one is shown instead.
    LaunchedEffect(info) {
        info?.let { snackbar.showSnackbar(it); vm.clearInfo() }
    }

    // rememberSaveable keeps the draft and chosen type across configuration changes. The default
    // must match a key in FeedbackTypes, or no tile starts selected.
    val type = rememberSaveable { mutableStateOf("bug") }
    // The draft starts empty and is held here rather than in the view model, so it survives
    // configuration changes through rememberSaveable.
    val message = rememberSaveable { mutableStateOf("") }

    // contentWindowInsets is zero, so the padding lambda only covers the top bar and not the
    // system bars.
    Scaffold(
        topBar = { SubTopBar("Хабар диҳед", onBack, Icons.Default.Feedback) },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = BgLight,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(14.dp),
        ) {
            // Until the session yields a user, only the login card is shown. The form and list are
            // not composed at all.
            if (user == null) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = CardLight),
                ) {
                    FeedbackCardContent(onGoLogin)
                }
            } else {
                // 1) Янги хабар формаси
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = CardLight),
                ) {
                    // Type tiles, message field, error line and send (vm.send) in one piece.
                    FeedbackFormContent(message, vm, type, error, sending)
                }

                // 2) Менинг хабарларим (admin javоби ёнида кўринади)
                if (items.isNotEmpty()) {
                    // A non-lazy forEach inside a verticalScroll column composes every item at
                    // once, so the whole list scrolls with the form.
                    Spacer(Modifier.height(14.dp))
                    Text(
                        "Муроҷиатҳои ман", fontSize = 16.sp,
                        fontWeight = FontWeight.Bold, color = TextDark,
                        modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
                    )
                    items.forEach { item ->
                        FeedbackRow(item)
                        Spacer(Modifier.height(8.dp))
                    }
                }
                // Leaves room at the bottom so the last row is not flush with the screen edge.
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

@Composable
private fun FeedbackRow(item: FeedbackItem) {
    // Matches the server type against FeedbackTypes keys. For example, "idea" returns the emoji
    // paired with it. Any unknown or unmatched type falls back to the same emoji used for "other".
    val emoji = FeedbackTypes.firstOrNull { it.first == item.type }?.second?.first ?: "\u2709\uFE0F"
    // Only "read" and "done" have their own labels. Every other status string, including
    // unexpected ones, shows the "new" label in the orange colour.
    val (stLabel, stColor) = when (item.status) {
        "read" -> "Хонда шуд" to Color(0xFF1565C0)
        "done" -> "Ҷавоб дода шуд" to Color(0xFF2E7D32)
        else -> "Нав" to Color(0xFFE65100)
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = CardLight),
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) takes all the leftover width, which pushes the date and the status
                // badge to the end of the row. A long type label is squeezed rather than the
                // badge.
                Text(
                    "$emoji ${item.typeLabel}", fontSize = 12.sp, color = TextLight,
                    modifier = Modifier.weight(1f),
                )
                // Shows an empty text when createdAt cannot be parsed (see feedbackDate).
                Text(feedbackDate(item.createdAt), fontSize = 11.sp, color = TextLight)
                Spacer(Modifier.width(8.dp))
                // The badge tints its own background with the status colour at 12% alpha, so each
                // status keeps a matching text and fill.
                Text(
                    stLabel, fontSize = 11.sp, fontWeight = FontWeight.Bold, color = stColor,
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(stColor.copy(alpha = 0.12f))
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                )
            }
            Spacer(Modifier.height(6.dp))
            Text(item.message, fontSize = 14.sp, color = TextDark, lineHeight = 20.sp)
            // Админ жавоби — яшил чегара остида
            item.reply?.let { reply ->
                Spacer(Modifier.height(8.dp))
                // height(IntrinsicSize.Min) gives the row a bounded height equal to the reply
                // column. This lets the green bar's fillMaxHeight stretch to exactly the reply's
                // height. Without it, inside a vertical scroll, the bar has no bounded height to
                // fill.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Highlight),
                    verticalAlignment = Alignment.Top,
                ) {
                    Box(
                        Modifier
                            .width(3.dp)
                            .fillMaxHeight()
                            .background(PrimaryGreen),
                    )
                    Column(Modifier.padding(10.dp)) {
                        Text("Ҷавоби админ", fontSize = 12.sp,
                            fontWeight = FontWeight.Bold, color = PrimaryGreen,)
                        Spacer(Modifier.height(2.dp))
                        Text(reply, fontSize = 14.sp, color = TextDark, lineHeight = 20.sp)
                    }
                }
            }
        }
    }
}

/**
 * Parses an ISO-8601 timestamp with an offset, moves the same instant into AppTime.zone() and
 * formats it as day.month.year hour:minute. For example, an instant written with offset Z at 10:15
 * prints 15:15 when the app zone is +05:00. A string without an offset, or any other exception,
 * returns an empty string instead of failing the row.
 */
private fun feedbackDate(iso: String): String = try {
    val z: ZonedDateTime = OffsetDateTime.parse(iso).atZoneSameInstant(AppTime.zone())
    // The formatter is built again on every call.
    z.format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))
} catch (_: Exception) { "" }
