/*
 * Draws WorldCupScreen, whose back callback pops the stack and whose team callback navigates to
 * the wcSquad destination for the chosen team id.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.WorldCupScreen

internal class WorldCupRoute(
    private val navController: NavHostController
) {
    /**
     * The entry's arguments are never read, so this destination needs no parameters.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        WorldCupScreen(
            { navController.popBackStack() },
            { teamId -> navController.navigate(Dest.wcSquad(teamId)) },
        )
    }
}
