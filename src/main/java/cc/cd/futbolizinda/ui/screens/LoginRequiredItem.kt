package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** A lazy item: login required (for locked sections). */
class LoginRequiredItem(private val onLogin: () -> Unit) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The card receives onLogin directly, so its click always asks the user to log in.
        LoginRequiredCard(onLogin = onLogin)
    }
}
