package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

@Composable
fun FeedbackCharCounter(message: MutableState<String>) {
    // String.length counts UTF-16 units, so one emoji can add 2. The cap itself is FEEDBACK_MAX.
    Text("${message.value.length} / $FEEDBACK_MAX",
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.End)
}
