/*
 * Displays the snackbars queued on the given SnackbarHostState, using the default SnackbarHost
 * layout.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

@Composable
internal fun TeamDetailSnackbarHost(snackbar: SnackbarHostState) {
  SnackbarHost(snackbar)
}
