package cc.cd.futbolizinda.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Top-bar back navigation button.
 */
@Composable
internal fun LoginScreenBackButton(onBack: () -> Unit) {
    // Every tap is handed straight to onBack, and nothing happens here beyond that.
    IconButton(onClick = onBack) {
        // With a null contentDescription, accessibility services get no label for this icon.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
}
