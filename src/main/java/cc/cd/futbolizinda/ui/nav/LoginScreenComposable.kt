/*
 * Wires the login screen into navigation. Back actions pop one entry, while register and forgot
 * push new routes.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.LoginScreen

/**
 * onRegister pops everything up to and including login before pushing register, so backing out of
 * register skips login. Forgot keeps login beneath it.
 */
internal fun LoginScreenComposable(navController: NavHostController): @Composable AnimatedContentScope.(
    NavBackStackEntry
) -> Unit = { _ ->
    LoginScreen(
        onBack = { navController.popBackStack() },
        onBackToLogin = { navController.popBackStack() },
        onRegister = { navController.navigate("register") { popUpTo("login") { inclusive = true } } },
        onForgot = { navController.navigate("forgot") { launchSingleTop = true } },
    )
}
