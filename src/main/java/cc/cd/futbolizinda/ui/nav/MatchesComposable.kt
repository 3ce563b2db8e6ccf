/*
 * Shows the matches screen as a navigation destination and turns each selected match id into
 * navigation to that match's detail route.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.MatchesScreen

internal class MatchesComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Dest.matchDetail builds the route from the id, and navigate has no single-top flag, so
        // each tap pushes a new detail entry.
        MatchesScreen { id -> navController.navigate(Dest.matchDetail(id)) }
    }
}
