package cc.cd.futbolizinda.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.SearchScreen

/**
 * Each result kind pushes its own detail destination by id, and news and videos by slug. Back pops
 * this screen.
 */
@Composable
internal fun SearchRoute(navController: NavHostController) {
    SearchScreen(
        onBack = { navController.popBackStack() },
        onTeamClick = { id -> navController.navigate(Dest.teamDetail(id)) },
        onPlayerClick = { id -> navController.navigate(Dest.playerDetail(id)) },
        onManagerClick = { id -> navController.navigate(Dest.managerDetail(id)) },
        onLeagueClick = { id -> navController.navigate(Dest.leagueDetail(id)) },
        onNewsClick = { slug -> navController.navigate(Dest.newsDetail(slug)) },
        onVideoClick = { slug -> navController.navigate(Dest.videoDetail(slug)) },
    )
}
