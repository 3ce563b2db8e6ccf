package cc.cd.futbolizinda.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Returns the icon as a lambda for a slot parameter; the arrow has no content description.
 */
@Composable
internal fun NavigationIconContent(
    onBack: () -> Unit,
): @Composable () -> Unit = {
    IconButton(
        onClick = onBack,
        content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
    )
}
