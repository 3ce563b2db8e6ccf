/*
 * Draws VenueScreen for a back-stack entry, with its back callback popping the stack and its team
 * callback navigating to the team detail destination.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.VenueScreen

internal class VenueRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // A missing arguments bundle or venueId key ends the call with nothing drawn.
        val venueId = backStackEntry.arguments?.getString("venueId") ?: return
        VenueScreen(
            venueId,
            { navController.popBackStack() },
            { teamId -> navController.navigate(Dest.teamDetail(teamId)) },
        )
    }
}
