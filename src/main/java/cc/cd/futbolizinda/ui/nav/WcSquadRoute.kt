/*
 * Draws WcSquadScreen for a team id read from the back-stack entry; back pops the stack, and
 * choosing a player navigates to player detail.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.WcSquadScreen

internal class WcSquadRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // If the arguments or the teamId key are absent, the call returns early and the entry
        // stays blank.
        val teamId = backStackEntry.arguments?.getString("teamId") ?: return
        WcSquadScreen(
            teamId,
            { navController.popBackStack() },
            { playerId -> navController.navigate(Dest.playerDetail(playerId)) },
        )
    }
}
