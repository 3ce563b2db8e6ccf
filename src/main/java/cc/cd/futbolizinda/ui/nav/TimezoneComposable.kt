/*
 * Hosts the timezone screen as a navigation destination whose only exit is returning to the
 * previous back stack entry.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.TimezoneScreen

internal class TimezoneComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // popBackStack returns false and leaves the stack unchanged when there is no entry to pop.
        TimezoneScreen(onBack = { navController.popBackStack() })
    }
}
