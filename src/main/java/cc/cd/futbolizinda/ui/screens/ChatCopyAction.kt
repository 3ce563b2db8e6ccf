package cc.cd.futbolizinda.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.material3.SnackbarHostState
import cc.cd.futbolizinda.network.dto.ChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ChatCopyAction(
    private val context: Context,
    private val message: ChatMessage,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        // "clipboard" is the value of Context.CLIPBOARD_SERVICE; the cast throws if another
        // service comes back.
        val clipboard = context.getSystemService("clipboard") as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("chat", message.body))
        // showSnackbar suspends, so it is launched in scope after the clip is set synchronously.
        scope.launch {
            snackbar.showSnackbar("Нусха гирифта шуд")
        }
    }
}
