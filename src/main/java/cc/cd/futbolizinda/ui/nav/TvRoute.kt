/*
 * Shows TvScreen and maps its callbacks to navigation: back pops, a channel tap pushes the player
 * route Dest builds from slug and name, and login opens single-top.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.TvScreen

internal class TvRoute(
    private val navController: NavHostController,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
  ) {
    TvScreen(
      onBack = { navController.popBackStack() },
      onChannelClick = { slug, name -> navController.navigate(Dest.tvPlayer(slug, name)) },
      onLogin = {
        navController.navigate("login") { launchSingleTop = true }
      },
    )
  }
}
