/*
 * Private composable that passes the nav controller, current route and bottom-bar flag unchanged
 * to AppScaffold.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
private fun AppScaffoldContent(
    navController: NavHostController,
    currentRoute: String?,
    showBottomBar: Boolean,
) {
    AppScaffold(navController, currentRoute, showBottomBar)
}
