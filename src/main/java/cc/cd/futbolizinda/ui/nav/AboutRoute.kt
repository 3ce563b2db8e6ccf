/*
 * Renders AboutScreen in a navigation host, mapping its back and feedback callbacks onto the
 * injected controller's back stack.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.AboutScreen

internal class AboutRoute(
    private val navController: NavHostController,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
  ) {
    // Feedback uses single-top, so repeated taps reuse a feedback screen already on top instead of
    // stacking copies.
    AboutScreen(
      onBack = { navController.popBackStack() },
      onFeedback = { navController.navigate("feedback") { launchSingleTop = true } },
    )
  }
}
