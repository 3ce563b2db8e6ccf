/*
 * Shows the profile-edit screen with a single back action that pops the navigation back stack.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cc.cd.futbolizinda.ui.screens.ProfileEditScreen

@Composable
fun ProfileEditRoute(
    navController: NavHostController,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // Remembering the lambda per controller hands the screen the same callback across
    // recompositions.
    ProfileEditScreen(
        onBack = remember(navController) { { navController.popBackStack() } },
    )
}
