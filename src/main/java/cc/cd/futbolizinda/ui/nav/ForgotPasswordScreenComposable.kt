/*
 * Wires the forgot-password screen into navigation. Its back-stack entry is unused.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.ForgotPasswordScreen

/**
 * onBack and onDone both pop exactly one entry, so finishing returns to whichever screen pushed
 * this one.
 */
internal fun ForgotPasswordScreenComposable(navController: NavHostController): @Composable AnimatedContentScope.(
    NavBackStackEntry
) -> Unit = { _ ->
    ForgotPasswordScreen(
        onBack = { navController.popBackStack() },
        onDone = { navController.popBackStack() },
    )
}
