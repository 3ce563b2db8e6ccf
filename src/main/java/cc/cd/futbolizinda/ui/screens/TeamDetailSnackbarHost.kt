package cc.cd.futbolizinda.ui.screens

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

/**
 * Wraps the snackbar host state as a composable slot lambda.
 */
private class TeamDetailSnackbarHost(private val snackbar: SnackbarHostState) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    SnackbarHost(snackbar)
  }
}
