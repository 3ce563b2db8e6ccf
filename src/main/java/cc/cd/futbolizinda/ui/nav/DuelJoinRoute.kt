/*
 * Opens the duel-join screen for the token from the route arguments. It gives the screen callbacks
 * to go back, log in, open the joined duel or open the duels list.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cc.cd.futbolizinda.ui.screens.DuelJoinScreen

@Composable
fun DuelJoinRoute(
    navController: NavHostController,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // A missing token argument becomes an empty string rather than null.
    val token = backStackEntry.arguments?.getString("token").orEmpty()
    DuelJoinScreen(
        token = token,
        onBack = remember(navController) { { navController.popBackStack() } },
        onGoLogin = remember(navController) { { navController.navigate("login") } },
        onOpenDuel = remember(navController) {
            { id: Int ->
                navController.navigate(Dest.duel(id)) {
                    // The inclusive pop removes the join entry itself, so going back from the duel
                    // does not reopen it. The login path keeps that entry.
                    popUpTo("duel_join/{token}") { inclusive = true }
                }
            }
        },
        onDuels = remember(navController) {
            {
                navController.navigate("duels") {
                    popUpTo("duel_join/{token}") { inclusive = true }
                }
            }
        },
    )
}
