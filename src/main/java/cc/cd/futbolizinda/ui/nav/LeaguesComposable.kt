/*
 * Shows the leagues screen as a navigation destination and turns each selected league id into
 * navigation to that league's detail route.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.LeaguesScreen

internal class LeaguesComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Dest.leagueDetail builds the route from the id, and navigate has no single-top flag, so
        // each tap pushes a new detail entry.
        LeaguesScreen { id -> navController.navigate(Dest.leagueDetail(id)) }
    }
}
