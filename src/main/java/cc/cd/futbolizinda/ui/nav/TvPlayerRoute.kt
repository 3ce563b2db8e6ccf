/*
 * Reads the slug and name arguments, decodes them and shows TvPlayerScreen; switching channels
 * replaces the player screens above the tv route instead of growing the stack.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.TvPlayerScreen
import java.net.URLDecoder

internal class TvPlayerRoute(
    private val navController: NavHostController,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
  ) {
    // Without a slug nothing is drawn, while a missing name only becomes empty text.
    val slug = backStackEntry.arguments?.getString("slug") ?: return

    // Form decoding turns both "a%20b" and "a+b" into "a b".
    val decodedSlug = URLDecoder.decode(slug, "UTF-8")
    val decodedName = URLDecoder.decode(backStackEntry.arguments?.getString("name") ?: "", "UTF-8")
    TvPlayerScreen(
      slug = decodedSlug,
      name = decodedName,
      onBack = { navController.popBackStack() },
      onChannelClick = { newSlug, newName ->
        navController.navigate(Dest.tvPlayer(newSlug, newName)) {
          // Non-inclusive, so the tv entry stays and back from any channel lands on it.
          popUpTo("tv")
        }
      },
      onLogin = {
        navController.navigate("login") { launchSingleTop = true }
      },
    )
  }
}
