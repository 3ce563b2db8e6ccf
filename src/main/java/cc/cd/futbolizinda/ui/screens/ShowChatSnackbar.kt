/*
 * Suspends while the snackbar host shows the message, until it is dismissed.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showChatSnackbar(snackbar: SnackbarHostState, msg: String) {
    snackbar.showSnackbar(msg)
}
