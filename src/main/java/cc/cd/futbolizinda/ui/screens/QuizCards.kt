package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.network.dto.QuizQuestion
import cc.cd.futbolizinda.network.dto.QuizState
import cc.cd.futbolizinda.ui.theme.BorderLight
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.Highlight
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextLight
import kotlinx.coroutines.delay

// Cards shared by the daily quiz and the duel: rules, the timed question and its reveal.

/** One line of the rules: an emoji and its text. */
@Composable
internal fun RuleRow(icon: String, text: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
        Text(icon, Modifier.width(28.dp), fontSize = 16.sp)
        Text(text, Modifier.weight(1f), color = TextDark, fontSize = 13.sp, lineHeight = 18.sp)
    }
}

/**
 * One segment per question: green for a right answer, red for a wrong one or a timeout; current
 * (an index, or -1 for none) marks the question on screen.
 */
@Composable
internal fun ProgressDots(state: QuizState, current: Int) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(3.dp)) {
        for (i in 0 until state.perDay) {
            val p = state.progress.getOrNull(i)
            val color = when {
                p == null && i == current -> TextLight
                p == null -> BorderLight
                p.isCorrect -> WinGreen
                else -> DuelRed
            }
            Box(Modifier.weight(1f).height(6.dp).clip(RoundedCornerShape(3.dp)).background(color))
        }
    }
}

/**
 * The question on screen with its countdown, from the server's remaining time (or the full
 * seconds per question); at zero the question is sent as a timeout.
 */
@Composable
internal fun PlayingCard(
    state: QuizState,
    q: QuizQuestion,
    busy: Boolean,
    onAnswer: (questionId: Int, key: String) -> Unit,
    onTimeout: (questionId: Int) -> Unit,
) {
    val totalMs = state.seconds * 1000L
    var leftMs by remember(q.id) { mutableStateOf(if (q.remainingMs > 0) q.remainingMs else totalMs) }
    val timeout = rememberUpdatedState(onTimeout)
    // Keyed on busy too, so a timeout dropped while an action ran is sent again once it ends.
    LaunchedEffect(q.id, busy) {
        while (leftMs > 0) {
            delay(250)
            leftMs = (leftMs - 250).coerceAtLeast(0L)
        }
        timeout.value(q.id)
    }
    val sec = (leftMs + 999) / 1000
    val urgent = sec <= 5

    Column(Modifier.fillMaxWidth()) {
        ProgressDots(state, state.progress.size)
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Савол ${q.num}/${state.perDay}", Modifier.weight(1f), color = TextLight, fontSize = 12.sp)
            Text("⏱ $sec сония", color = if (urgent) DuelRed else TextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        LinearProgressIndicator(
            progress = { if (totalMs > 0) (leftMs.toFloat() / totalMs).coerceIn(0f, 1f) else 0f },
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            color = if (urgent) DuelRed else PrimaryGreen,
        )
        Text(q.question, color = TextDark, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        // Options in the server's order; disabled while an action runs or once time is up.
        q.options.forEach { (key, text) ->
            OutlinedButton(
                onClick = { onAnswer(q.id, key) },
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                enabled = !busy && leftMs > 0,
                shape = RoundedCornerShape(12.dp),
            ) {
                Text("${key.uppercase()}. $text", Modifier.fillMaxWidth(), color = TextDark, fontSize = 15.sp)
            }
        }
    }
}

/**
 * The answered question: the right option in green, a wrong pick in red, the verdict and the
 * explanation. After 3 seconds (or a tap) it moves on: to the next question, or after the last one
 * to the summary.
 */
@Composable
internal fun RevealCard(
    state: QuizState,
    q: QuizQuestion,
    onNext: () -> Unit,
    onDone: () -> Unit,
) {
    val last = state.last
    val isLast = state.progress.size >= state.perDay
    val moveOn = rememberUpdatedState(if (isLast) onDone else onNext)
    LaunchedEffect(q.id) {
        delay(3_000)
        moveOn.value()
    }

    Column(Modifier.fillMaxWidth()) {
        ProgressDots(state, -1)
        Spacer(Modifier.height(10.dp))
        Text("Савол ${q.num}/${state.perDay}", color = TextLight, fontSize = 12.sp)
        Text(q.question, color = TextDark, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        q.options.forEach { (key, text) ->
            val right = key == last?.correct
            val wrongPick = key == last?.answer && !right
            Text(
                "${key.uppercase()}. $text" + if (right) " ✓" else "",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 3.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        when {
                            right -> WinGreen.copy(alpha = 0.2f)
                            wrongPick -> DuelRed.copy(alpha = 0.2f)
                            else -> Highlight
                        },
                    )
                    .padding(12.dp),
                color = TextDark,
                fontSize = 15.sp,
                fontWeight = if (right) FontWeight.Bold else FontWeight.Normal,
            )
        }
        Spacer(Modifier.height(8.dp))
        if (last != null) {
            Text(
                when {
                    last.timeout -> "⏰ Вақт тамом шуд"
                    last.isCorrect -> "✅ Дуруст!"
                    else -> "❌ Нодуруст"
                },
                color = if (last.isCorrect) WinGreen else DuelRed,
                fontSize = 17.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            val explanation = last.explanation
            if (!explanation.isNullOrBlank()) {
                Text("💡 $explanation", Modifier.padding(top = 4.dp), color = TextLight, fontSize = 13.sp, lineHeight = 18.sp)
            }
        }
        Spacer(Modifier.height(12.dp))
        Button(
            onClick = { moveOn.value() },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = BrandGreen),
        ) {
            Text(if (isLast) "🏁 Натиҷа" else "Саволи навбатӣ ▶")
        }
    }
}
