/*
 * Draws ManagerDetailScreen for a back-stack entry, and turns the screen's back and team callbacks
 * into a pop and a navigation on the held controller.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.ManagerDetailScreen

internal class ManagerDetailRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // With no arguments bundle or no managerId key, the call returns early and draws nothing.
        val managerId = backStackEntry.arguments?.getString("managerId") ?: return
        ManagerDetailScreen(
            managerId,
            { navController.popBackStack() },
            { teamId -> navController.navigate(Dest.teamDetail(teamId)) },
        )
    }
}
