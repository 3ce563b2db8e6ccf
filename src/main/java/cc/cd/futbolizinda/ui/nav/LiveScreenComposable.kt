/*
 * Wires the live screen into navigation. A tapped match id becomes a push of the route that
 * Dest.matchDetail returns for it.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.LiveScreen

/**
 * No launchSingleTop is set here, so each call pushes a new entry.
 */
internal fun LiveScreenComposable(navController: NavHostController): @Composable AnimatedContentScope.(
    NavBackStackEntry
) -> Unit = { _ ->
    LiveScreen(
        onMatchClick = { id -> navController.navigate(Dest.matchDetail(id)) },
    )
}
