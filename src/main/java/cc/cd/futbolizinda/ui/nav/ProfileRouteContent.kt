/*
 * Shows a user's profile from the "key" argument of the back stack entry, with back, team and
 * edit-profile callbacks wired to navigation.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.UserProfileScreen
import java.net.URLDecoder

// Profile
internal class ProfileRouteContent(private val navController: NavHostController) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val id = backStackEntry.arguments?.getString("key") ?: return
        // The key is URL-decoded as UTF-8, so %40 becomes @; launchSingleTop stops repeated edit
        // taps from stacking a second profile_edit entry.
        UserProfileScreen(
            userId = URLDecoder.decode(id, "UTF-8"),
            onBack = { navController.popBackStack() },
            onTeamClick = { navController.navigate(Dest.teamDetail(it)) },
            onEditProfile = { navController.navigate("profile_edit") { launchSingleTop = true } }
        )
    }
}
