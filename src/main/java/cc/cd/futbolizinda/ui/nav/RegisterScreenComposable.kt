/*
 * Wires the register screen into navigation. Its back-stack entry is unused.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.RegisterScreen

/**
 * onAccount drops register before pushing account, so back from account skips registration. If
 * register was opened by login's onRegister, login is already gone, and a single pop reaches the
 * entry below it.
 */
internal fun RegisterScreenComposable(navController: NavHostController): @Composable AnimatedContentScope.(
    NavBackStackEntry
) -> Unit = { _ ->
    RegisterScreen(
        onBack = { navController.popBackStack() },
        onBackToLogin = { navController.popBackStack() },
        onAccount = { navController.navigate("account") { popUpTo("register") { inclusive = true } } },
    )
}
