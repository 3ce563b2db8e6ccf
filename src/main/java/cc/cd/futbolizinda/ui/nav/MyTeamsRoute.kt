/*
 * Renders MyTeamsScreen and turns its callbacks into navigation on the injected controller.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.MyTeamsScreen

internal class MyTeamsRoute(
    private val navController: NavHostController,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
  ) {
    // Team and match ids become routes through Dest with no single-top, so detail screens can
    // stack, while search reuses a search screen already on top.
    MyTeamsScreen(
      onBack = { navController.popBackStack() },
      onTeamClick = { teamId -> navController.navigate(Dest.teamDetail(teamId)) },
      onMatchClick = { eventId -> navController.navigate(Dest.matchDetail(eventId)) },
      onSearch = { navController.navigate("search") { launchSingleTop = true } },
    )
  }
}
