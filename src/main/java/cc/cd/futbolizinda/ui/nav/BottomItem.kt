package cc.cd.futbolizinda.ui.nav

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One tab of the bottom bar.
 */
internal data class BottomItem(val route: String, val label: String, val icon: ImageVector)
