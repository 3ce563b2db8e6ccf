/*
 * Decodes the slug argument and shows VideoDetailScreen, where opening a related video swaps the
 * current detail entry for a new one.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.VideoDetailScreen
import java.net.URLDecoder

internal class VideoDetailRoute(
    private val navController: NavHostController,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
  ) {
    // A missing slug renders nothing.
    val slug = backStackEntry.arguments?.getString("slug") ?: return

    val decoded = URLDecoder.decode(slug, "UTF-8")

    VideoDetailScreen(
      slug = decoded,
      onBack = { navController.popBackStack() },
      onOpenRelatedVideo = { relatedSlug ->
        // Replace the current video screen instead of stacking another one on top
        navController.navigate(Dest.videoDetail(relatedSlug)) {
          // Targets the latest entry of the video route pattern, so from [list, A] opening B gives
          // [list, B] and back returns to list.
          popUpTo("video/{slug}") { inclusive = true }
        }
      },
    )
  }
}
