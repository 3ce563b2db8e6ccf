/*
 * Shows the notification center and maps each opened notification, given as a kind string and an
 * optional target, onto one navigation action; back pops the stack and the login prompt pushes the
 * login route.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cc.cd.futbolizinda.ui.screens.NotificationsScreen

/** Bildirim merkezi. */
@Composable
internal fun NotificationsRoute(navController: NavHostController) {
    // Kinds not listed below, and duel targets that are not integers such as "12a", do nothing.
    NotificationsScreen(
        onBack = { navController.popBackStack() },
        onOpen = { kind, target ->
            when (kind) {
                "news" -> target?.takeIf { it.isNotBlank() }?.let {
                    // For news, match and video, a null or blank target is skipped so no detail
                    // route is pushed without an id.
                    navController.navigate(Dest.newsDetail(it))
                }

                "match" -> target?.takeIf { it.isNotBlank() }?.let {
                    navController.navigate(Dest.matchDetail(it))
                }

                "video" -> target?.takeIf { it.isNotBlank() }?.let {
                    navController.navigate(Dest.videoDetail(it))
                }

                "chat" -> navController.navigateTab("chat")
                "feedback" -> {
                    navController.navigate("feedback") {
                        // If feedback is already on top, no second copy is stacked.
                        launchSingleTop = true
                    }
                }

                "duel" -> target?.toIntOrNull()?.let { id ->
                    navController.navigate(Dest.duel(id))
                }
            }
        },
        onGoLogin = { navController.navigate("login") },
    )
}
