/*
 * Draws TeamDetailScreen for a back-stack entry and routes its four callbacks to the held
 * controller: back pops, and the other three navigate to the player, manager and match detail
 * destinations.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.TeamDetailScreen

internal class TeamDetailRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val teamId = backStackEntry.arguments?.getString("teamId") ?: return
        // The callbacks are passed by position, so their order must match the order of the
        // screen's parameters.
        TeamDetailScreen(
            teamId,
            { navController.popBackStack() },
            { playerId -> navController.navigate(Dest.playerDetail(playerId)) },
            { managerId -> navController.navigate(Dest.managerDetail(managerId)) },
            { matchId -> navController.navigate(Dest.matchDetail(matchId)) },
        )
    }
}
