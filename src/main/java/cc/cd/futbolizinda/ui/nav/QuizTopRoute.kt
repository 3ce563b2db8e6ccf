/*
 * Shows the quiz-top screen with a back action and a user tap that opens the route built by
 * Dest.user.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cc.cd.futbolizinda.ui.screens.QuizTopScreen

@Composable
fun QuizTopRoute(
    navController: NavHostController,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // The Int user id is turned into text before reaching Dest.user, so 7 becomes "7".
    QuizTopScreen(
        onBack = remember(navController) { { navController.popBackStack() } },
        onUserClick = remember(navController) { { id: Int -> navController.navigate(Dest.user(id.toString())) } },
    )
}
