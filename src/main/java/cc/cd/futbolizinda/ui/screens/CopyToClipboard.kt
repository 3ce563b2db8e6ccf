package cc.cd.futbolizinda.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import cc.cd.futbolizinda.network.dto.ChatMessage

/**
 * Puts the message's text on the clipboard; the caller shows the "copied" notice.
 */
internal fun copyToClipboard(context: Context, message: ChatMessage) {
    // The cast throws if another service comes back.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("chat", message.body))
}
