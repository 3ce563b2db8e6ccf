/*
 * Shows one league's detail screen from the leagueId in the back stack entry, routing match, team
 * and player clicks to their detail routes built by Dest.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.LeagueDetailScreen

internal class LeagueRouteContent(val navController: NavHostController) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // With no leagueId argument the composable returns before drawing anything, leaving the
        // destination blank.
        val id = backStackEntry.arguments?.getString("leagueId") ?: return
        LeagueDetailScreen(
            leagueId = id,
            onBack = { navController.popBackStack() },
            onMatchClick = { navController.navigate(Dest.matchDetail(it)) },
            onTeamClick = { navController.navigate(Dest.teamDetail(it)) },
            onPlayerClick = { navController.navigate(Dest.playerDetail(it)) }
        )
    }

}
