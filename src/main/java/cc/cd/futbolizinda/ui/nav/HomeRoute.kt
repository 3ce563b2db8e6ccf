/*
 * Connects HomeScreen's tap callbacks to navigation destinations.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.HomeScreen

/** The home tab: each card opens its screen. */
@Composable
fun HomeRoute(nav: NavHostController) {
    // Detail screens are pushed on each tap; list screens use launchSingleTop, so repeated taps
    // don't stack copies; live and leagues go through navigateTab instead of navigate.
    HomeScreen(
        onNewsClick = { slug -> nav.navigate(Dest.newsDetail(slug)) },
        onMatchClick = { id -> nav.navigate(Dest.matchDetail(id)) },
        onSearchClick = { nav.navigate(Dest.SEARCH) { launchSingleTop = true } },
        onVideosClick = { nav.navigate(Dest.VIDEOS) { launchSingleTop = true } },
        onTvClick = { nav.navigate(Dest.TV) { launchSingleTop = true } },
        onAllNewsClick = { nav.navigate(Dest.NEWS_LIST) { launchSingleTop = true } },
        onLiveClick = { nav.navigateTab(Dest.LIVE) },
        onLeagueClick = { id -> nav.navigate(Dest.leagueDetail(id)) },
        onAllLeaguesClick = { nav.navigateTab(Dest.LEAGUES) },
        onVideoClick = { slug -> nav.navigate(Dest.videoDetail(slug)) },
    )
}
