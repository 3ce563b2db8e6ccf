package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.AboutScreen

internal class NavGraphAppScaffoldComposable34(
    private val navController: NavHostController,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    it: NavBackStackEntry,
  ) {
    // launchSingleTop keeps repeated taps from stacking feedback screens.
    AboutScreen(
      onBack = { navController.popBackStack() },
      onFeedback = { navController.navigate("feedback") { launchSingleTop = true } },
    )
  }
}
