/*
 * Renders a feedback form with a grid of selectable categories, a bounded message field, an
 * optional error line and a send button. The caller owns all the state: this composable writes the
 * chosen type and the message text, and only reads the error and sending flags. Tapping a tile
 * stores its key in type, typing updates message, and the button passes both to vm.send with a
 * callback that clears message. Recomposition rereads error and sending, so the view model
 * controls the error text and whether the button is enabled.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.ui.theme.BorderLight
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.Highlight
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextDark
import kotlin.text.take
import kotlin.text.trim

@Composable
internal fun FeedbackFormContent(
    message: MutableState<String>,
    vm: FeedbackViewModel,
    type: MutableState<String>,
    error: State<String?>,
    sending: State<Boolean>,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            "Хато ёфтед, пешниҳод ё савол доред? Ба мо нависед — админ мехонад ва ҷавоб медиҳад.",
            fontSize = 14.sp,
            color = TextDark,
            lineHeight = 20.sp
        )
        Spacer(Modifier.height(12.dp))

        // chunked(2) puts two categories on each row. With an odd count the last row has a single
        // tile, and because it is the row's only weighted child it fills the full width.
        FeedbackTypes.chunked(2).forEach { pair ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each entry splits into a key, which is written to type on tap, and a label pair
                // whose two parts are shown joined by a space. A tile is highlighted only when
                // type.value equals its key.
                pair.forEach { (key, label) ->
                    val selected = type.value == key
                    // Clipping before background and border keeps the fill and ripple inside the
                    // rounded corners. Padding comes after clickable, so the padded area is also
                    // tappable.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (selected) Highlight else Color.Transparent)
                            .border(1.5.dp, if (selected) PrimaryGreen else BorderLight, RoundedCornerShape(12.dp))
                            .clickable { type.value = key }
                            .padding(horizontal = 6.dp, vertical = 10.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            "${label.first} ${label.second}",
                            color = if (selected) PrimaryGreen else TextDark,
                            fontWeight = FontWeight.Bold,
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(4.dp))
        OutlinedTextField(
            value = message.value,
            onValueChange = { message.value = it.take(FEEDBACK_MAX) },
            modifier = Modifier.fillMaxWidth(),
            label = { },
            placeholder = { },
            supportingText = { FeedbackCharCounter(message) },
            minLines = 5
        )
        // The spacer and text are added only while an error is set, so no gap appears when error
        // is null. The !! depends on this check reading the same state.
        if (error.value != null) {
            Spacer(Modifier.height(6.dp))
            Text(
                error.value!!,
                color = MaterialTheme.colorScheme.error,
                fontSize = 13.sp
            )
        }

        Spacer(Modifier.height(10.dp))
        // The button needs sending to be false and at least 5 characters after trim: "  abcd "
        // trims to 4 and stays disabled, while "hello" enables it. Repeated taps cannot start a
        // second send while sending is true. Message is cleared only when vm.send invokes the
        // callback.
        Button(
            onClick = { vm.send(type.value, message.value) { message.value = "" } },
            enabled = !sending.value && message.value.trim().length >= 5,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            colors = ButtonDefaults.buttonColors(containerColor = BrandGreen)
        ) { FeedbackButtonContent(sending) }
    }
}
