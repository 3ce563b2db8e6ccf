/*
 * Shows the play screen for the duel whose numeric id comes from the route arguments, with
 * callbacks to go back or return to the duels list.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cc.cd.futbolizinda.ui.screens.DuelPlayScreen

@Composable
fun DuelPlayRoute(
    navController: NavHostController,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // A missing or non-numeric id such as "abc" makes toIntOrNull yield null, so the route renders
    // nothing.
    val id = backStackEntry.arguments?.getString("id")?.toIntOrNull() ?: return
    DuelPlayScreen(
        duelId = id,
        onBack = remember(navController) { { navController.popBackStack() } },
        onDuels = remember(navController) {
            { navController.navigate("duels") { popUpTo("duels") { inclusive = true } } }
        },
    )
}
