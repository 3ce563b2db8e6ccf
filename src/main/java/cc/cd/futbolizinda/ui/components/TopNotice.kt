/*
 * Holds one app-wide message in a nullable StateFlow: show replaces it, hide clears it, and null
 * means nothing is shown. TopNoticeHost collects the flow, animates the banner in and out, and
 * clears the message after four seconds. findActivity walks a context's wrapper chain to the
 * Activity behind it.
 */
package cc.cd.futbolizinda.ui.components

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cc.cd.futbolizinda.ui.theme.BrandGreen
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/** App-wide messages shown at the top of the screen by [TopNoticeHost]. */
object TopNotice {
    private val _text = MutableStateFlow<String?>(null)
    val text = _text.asStateFlow()

    fun show(text: String) { _text.value = text }

    fun hide() { _text.value = null }
}

/** Shows the current [TopNotice] for four seconds. */
@Composable
fun TopNoticeHost(modifier: Modifier = Modifier) {
    val text by TopNotice.text.collectAsState()
    // Keyed on the text, so a new message cancels the pending delay and restarts the four seconds;
    // showing the same text again emits nothing and keeps the old timer.
    LaunchedEffect(text) {
        if (text != null) {
            delay(4_000)
            TopNotice.hide()
        }
    }
    AnimatedVisibility(visible = text != null, modifier = modifier.statusBarsPadding().padding(12.dp)) {
        Surface(color = BrandGreen, shape = RoundedCornerShape(12.dp), shadowElevation = 6.dp) {
            // During the exit animation text is already null, so an empty string is drawn.
            Text(text.orEmpty(), color = Color.White, modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp))
        }
    }
}

/** The activity behind this context, unwrapping ContextWrappers; null when there is none. */
fun Context.findActivity(): Activity? {
    var c: Context? = this
    // An Activity is itself a ContextWrapper, so the check sits inside the loop, which ends at the
    // first context that wraps nothing.
    while (c is ContextWrapper) {
        if (c is Activity) return c
        c = c.baseContext
    }
    return null
}
