/*
 * Shows a match's detail screen from the matchId argument, turning each callback into a back step
 * or a navigation to a Dest-built route.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.MatchDetailScreen

internal class MatchRouteContent(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val id = backStackEntry.arguments?.getString("matchId") ?: return
        // The callbacks are passed by position, so their order must follow MatchDetailScreen's
        // parameter list: back, then team, player, manager, match, referee and venue.
        MatchDetailScreen(
            id, {navController.popBackStack()},
            {navController.navigate(Dest.teamDetail(it))},
            {navController.navigate(Dest.playerDetail(it))},
            {navController.navigate(Dest.managerDetail(it))},
            {navController.navigate(Dest.matchDetail(it))},
            {navController.navigate(Dest.referee(it))},
            {navController.navigate(Dest.venue(it))}
        )
    }
}
