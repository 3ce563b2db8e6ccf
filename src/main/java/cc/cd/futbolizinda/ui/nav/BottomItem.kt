package cc.cd.futbolizinda.ui.nav

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private to this file; nothing outside it can create or read one.
 */
private data class BottomItem(val route: String, val label: String, val icon: ImageVector)
