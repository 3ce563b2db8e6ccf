/*
 * Draws the icon for a password show/hide toggle.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Password visibility toggle icon.
 */
@Composable
internal fun PasswordVisibilityIcon(visible: MutableState<Boolean>) {
    // The icon shows the action a tap would take: while the password is visible it shows
    // VisibilityOff. This function only reads the state and never writes it.
    Icon(
        imageVector = if (visible.value) Icons.Default.VisibilityOff
                      else Icons.Default.Visibility,
        contentDescription = if (visible.value) "Пинҳон кардан" else "Нишон додан"
    )
}
