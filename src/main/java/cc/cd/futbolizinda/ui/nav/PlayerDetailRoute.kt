/*
 * Draws PlayerDetailScreen for a back-stack entry; the screen's only callback pops the held
 * controller's back stack.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.PlayerDetailScreen

internal class PlayerDetailRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // If the arguments or the playerId key are absent, nothing is drawn for this entry.
        val playerId = backStackEntry.arguments?.getString("playerId") ?: return
        PlayerDetailScreen(
            playerId,
            { navController.popBackStack() },
        )
    }
}
