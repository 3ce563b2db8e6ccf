/*
 * Shows the news list and wires its callbacks: back pops the stack, and a tapped item pushes the
 * detail destination built from its slug.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.NewsListScreen

/** Haber listesi — slug ile detay. */
@Composable
internal fun NewsListRoute(navController: NavHostController) {
    NewsListScreen(
        onBack = { navController.popBackStack() },
        onNewsClick = { slug -> navController.navigate(Dest.newsDetail(slug)) },
    )
}
