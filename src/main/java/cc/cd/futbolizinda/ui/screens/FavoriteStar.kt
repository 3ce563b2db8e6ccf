/*
 * Provides LocalSnackbar, a composition local whose default is null, and FavoriteStarAction, a
 * header star bound to the favourites store on the application object. The star collects the
 * stored team list, treats the team as a favourite when any entry has the same id, and chooses its
 * icon and description from that. The click handler comes from favoriteStarClick, which receives
 * the coroutine scope, the permission launcher, the snackbar and the team details.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext
import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.ui.components.HeaderAction

/**
 * Static local, so providing a new value recomposes the whole subtree; with no provider it reads
 * null, and callers must cope without a snackbar.
 */
val LocalSnackbar: ProvidableCompositionLocal<SnackbarHostState?> = staticCompositionLocalOf { null }

/**
 * A star header action that adds/removes a team from "Дастаҳои ман" and may ask
 * for the notification permission after adding.
 */
@Composable
fun FavoriteStarAction(
    teamId: String,
    apiName: String?,
    crest: String?,
) {
    val context = LocalContext.current
    // Assumes the application class is FutboliZindaApp; any other application class makes this
    // cast throw.
    val app = context.applicationContext as FutboliZindaApp
    // The empty initial list shows an outlined star until the store's first emission.
    val teams by app.favorites.teamsFlow.collectAsState(initial = emptyList())
    val isFav = teams.any { it.id == teamId }
    // This scope is cancelled when the star leaves the composition, ending any work launched from
    // the click.
    val scope = rememberCoroutineScope()
    // The result is ignored; the star's job asks at most once (FavoritesStore.askedPermission).
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { /* no-op */ }
    val snackbar = LocalSnackbar.current

    HeaderAction(
        if (isFav) Icons.Default.Star else Icons.Outlined.StarBorder,
        if (isFav) "Хориҷ аз Дастаҳои ман" else "Илова ба Дастаҳои ман",
        favoriteStarClick(scope, isFav, context, teamId, snackbar, apiName, crest, app, permLauncher),
    )
}
