package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

@Composable
fun FeedbackCharCounter(message: MutableState<String>) {
    // String.length counts UTF-16 units, so one emoji can add 2. This composable only shows 2000.
    Text("${message.value.length} / 2000",
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.End)
}
