/*
 * Chooses which quiz view to show from the nullable quiz state and its status string, checking the
 * branches in order so the first match wins. A null state shows a spinner while loading, or else a
 * reload button. With a state, a null user or "guest" status shows the rules with a login action.
 * "intro" shows the rules with start, and "playing" or "reveal" with a question sends answers,
 * timeouts and next or done taps to the view model. Every other case reaches QuizDone.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cc.cd.futbolizinda.network.dto.QuizState
import cc.cd.futbolizinda.network.dto.UserDto
import cc.cd.futbolizinda.ui.theme.PrimaryGreen

/**
 * loading only matters while state is null; busy is passed on to the rules and playing cards.
 */
@Composable
fun ColumnScope.QuizContent(
    state: QuizState?,
    model: QuizViewModel,
    onGoLogin: () -> Unit,
    onTop: () -> Unit,
    onDuels: () -> Unit,
    loading: Boolean,
    user: UserDto?,
    busy: Boolean,
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        when {
            state == null && loading -> Box(
                Modifier
                    .fillMaxWidth()
                    .padding(30.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = PrimaryGreen)
            }

            // Reached when state is null and no load is running, so the button calls load to fetch
            // the state again.
            state == null -> {
                TextButton(onClick = model::load, modifier = Modifier.fillMaxWidth()) { Text("Қайта көру") }
            }

            // Guests and signed-out users only see the rules with a login action
            user == null || state.status == "guest" -> {
                QuizRules(state, true, busy, onGoLogin)
            }

            state.status == "intro" -> {
                // Same rules view as the guest branch, but with false and the view model's start
                // as its action.
                QuizRules(state, false, busy, model::start)
            }

            // A playing or reveal status whose question is null matches neither card and falls
            // through to QuizDone.
            state.status == "playing" && state.question != null -> PlayingCard(
                state = state,
                q = state.question,
                busy = busy,
                onAnswer = { questionId, key -> model.answer(questionId, key) },
                onTimeout = { questionId -> model.timeout(questionId) },
            )

            state.status == "reveal" && state.question != null -> RevealCard(
                state = state,
                q = state.question,
                onNext = { model.next() },
                onDone = { model.showDone() },
            )

            else -> QuizDone(state = state, onTop = onTop, onDuels = onDuels)
        }
    }
}
