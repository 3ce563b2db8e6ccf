/*
 * Binds each profile screen callback to navigation. Each callback opens a route that is either a
 * fixed string or, for teams, built from the team id by Dest.teamDetail.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.ProfileScreen

internal class ProfileComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Settings-style routes use launchSingleTop, so a repeat tap while that route is on top
        // reuses it instead of stacking a copy. Login, register and team detail lack the flag, so
        // each tap pushes a new entry.
        ProfileScreen(
            onLoginClick = { navController.navigate("login") },
            onRegisterClick = { navController.navigate("register") },
            onProfileEdit = { navController.navigate("profile_edit") { launchSingleTop = true } },
            onTeamClick = { id -> navController.navigate(Dest.teamDetail(id)) },
            onBlockedClick = { navController.navigate("blocked") { launchSingleTop = true } },
            onAccountClick = { navController.navigate("account") { launchSingleTop = true } },
            onFeedbackClick = { navController.navigate("feedback") { launchSingleTop = true } },
            onTimezoneClick = { navController.navigate("timezone") { launchSingleTop = true } },
        )
    }
}
