/*
 * Builds the nav-graph content lambda for the feedback route. It ignores the back-stack entry and
 * wires the screen's callbacks to the given controller.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.FeedbackScreen

/**
 * onGoLogin sets launchSingleTop, so a login entry already on top of the stack is reused rather
 * than stacked again.
 */
internal fun FeedbackScreenComposable(navController: NavHostController): @Composable AnimatedContentScope.(
    NavBackStackEntry
) -> Unit = { _ ->
    FeedbackScreen(
        onBack = { navController.popBackStack() },
        onGoLogin = { navController.navigate("login") { launchSingleTop = true } },
    )
}
