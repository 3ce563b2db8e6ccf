/*
 * Wires the privacy screen into navigation and links it to the feedback and account routes.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.PrivacyScreen

/**
 * Both links set launchSingleTop, so a repeat tap while that route is already on top reuses it
 * instead of pushing a duplicate.
 */
internal fun PrivacyScreenComposable(navController: NavHostController): @Composable AnimatedContentScope.(
    NavBackStackEntry
) -> Unit = { _ ->
    PrivacyScreen(
        onBack = { navController.popBackStack() },
        onFeedback = { navController.navigate("feedback") { launchSingleTop = true } },
        onDeleteAccount = { navController.navigate("account") { launchSingleTop = true } },
    )
}
