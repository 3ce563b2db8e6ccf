package cc.cd.futbolizinda.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.SearchScreen

/**
 * Each result kind pushes its own detail destination by id, and news by slug. Back pops this
 * screen.
 */
@Composable
internal fun SearchRoute(navController: NavHostController) {
    SearchScreen(
        onBack = { navController.popBackStack() },
        onOpenTeam = { id -> navController.navigate(Dest.teamDetail(id)) },
        onOpenPlayer = { id -> navController.navigate(Dest.playerDetail(id)) },
        onOpenManager = { id -> navController.navigate(Dest.managerDetail(id)) },
        onOpenLeague = { id -> navController.navigate(Dest.leagueDetail(id)) },
        onOpenNews = { slug -> navController.navigate(Dest.newsDetail(slug)) },
    )
}
