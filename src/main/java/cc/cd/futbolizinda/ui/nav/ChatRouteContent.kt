/*
 * Renders the chat screen for a navigation destination, turning its callbacks into moves to other
 * routes.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.ChatScreen

// Chat
internal class ChatRouteContent(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The login and register routes are literal strings, so they must match route names
        // registered in the navigation graph.
        ChatScreen(
            onNavigateToLogin = { navController.navigate("login") },
            onNavigateToRegister = { navController.navigate("register") }
        )
    }
}
