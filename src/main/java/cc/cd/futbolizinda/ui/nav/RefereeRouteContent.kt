/*
 * Shows a referee's screen from the refereeId in the back stack entry, with back popping the stack
 * and match clicks opening the match detail route built by Dest.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.RefereeScreen

internal class RefereeRouteContent(val navController: NavHostController) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing refereeId draws nothing.
        val id = backStackEntry.arguments?.getString("refereeId") ?: return
        RefereeScreen(
            refereeId = id,
            onBack = { navController.popBackStack() },
            onMatchClick = { navController.navigate(Dest.matchDetail(it)) }
        )
    }
}
