/*
 * Binds the quiz screen's callbacks to navigation. Back pops the stack, and each other action
 * opens a fixed route string.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.QuizScreen

internal class QuizComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // quiz_top and duels are single-top, so repeat taps reuse the entry on top, while the
        // login prompt pushes a new login entry each time.
        QuizScreen(
            onBack = { navController.popBackStack() },
            onLoginPrompt = { navController.navigate("login") },
            onTopClick = { navController.navigate("quiz_top") { launchSingleTop = true } },
            onDuelsClick = { navController.navigate("duels") { launchSingleTop = true } },
        )
    }
}
