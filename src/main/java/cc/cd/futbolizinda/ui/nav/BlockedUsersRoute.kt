/*
 * Shows the blocked-users screen with one back action that pops the current entry off the
 * navigation back stack.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cc.cd.futbolizinda.ui.screens.BlockedUsersScreen

@Composable
fun BlockedUsersRoute(
    navController: NavHostController,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // The lambda is remembered per controller, so the screen gets the same callback on every
    // recomposition.
    BlockedUsersScreen(
        onBack = remember(navController) { { navController.popBackStack() } },
    )
}
