/*
 * Reads the slug argument from the back stack entry, decodes it and shows the news detail screen,
 * whose back action pops the stack.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.NewsDetailScreen
import java.net.URLDecoder

@Composable
internal fun NewsDetailRoute(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    // With no arguments or no slug nothing is drawn; otherwise URLDecoder turns the stored text
    // back into plain form, e.g. "a%20b" or "a+b" becomes "a b".
    backStackEntry.arguments?.getString("slug")?.let { encoded ->
        val slug = URLDecoder.decode(encoded, "UTF-8")
        NewsDetailScreen(
            slug = slug,
            onBack = { navController.popBackStack() },
        )
    }
}
