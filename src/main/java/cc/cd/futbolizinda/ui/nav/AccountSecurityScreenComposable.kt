package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.AccountSecurityScreen

/**
 * onDone only pops one entry, so it reaches account only when account is directly below
 * this screen.
 */
internal fun AccountSecurityScreenComposable(navController: NavHostController): @Composable AnimatedContentScope.(
    NavBackStackEntry
) -> Unit = { _ ->
    AccountSecurityScreen(
        onBack = { navController.popBackStack() },
        onDone = { navController.popBackStack() },
        onGoLogin = { navController.navigate("login") { launchSingleTop = true } },
    )
}
