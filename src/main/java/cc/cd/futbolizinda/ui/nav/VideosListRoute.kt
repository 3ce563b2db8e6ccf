/*
 * Shows the video list; back pops the stack and opening a video pushes the video detail
 * destination built from its slug.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.VideosListScreen

/** Video listesi — slug ile detay. */
@Composable
internal fun VideosListRoute(navController: NavHostController) {
    VideosListScreen(
        onBack = { navController.popBackStack() },
        onOpenVideo = { slug -> navController.navigate(Dest.videoDetail(slug)) },
    )
}
