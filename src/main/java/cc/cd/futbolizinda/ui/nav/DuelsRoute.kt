/*
 * Shows the duels list and turns its taps into navigation. Back pops the stack, a duel opens the
 * route built by Dest.duel, and a user opens Dest.user.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cc.cd.futbolizinda.ui.screens.DuelsScreen

@Composable
fun DuelsRoute(
    navController: NavHostController,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // User ids arrive as Int and are passed to Dest.user as text, so 42 becomes "42".
    DuelsScreen(
        onBack = remember(navController) { { navController.popBackStack() } },
        onOpenDuel = remember(navController) { { id: Int -> navController.navigate(Dest.duel(id)) } },
        onOpenUser = remember(navController) { { id: Int -> navController.navigate(Dest.user(id.toString())) } },
    )
}
