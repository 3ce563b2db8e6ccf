package cc.cd.futbolizinda.ui.screens

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.SnackbarHostState

import cc.cd.futbolizinda.FutboliZindaApp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Click handler of the favorite star: runs the add/remove job in the given scope
fun favoriteStarClick(scope: CoroutineScope, isFav: Boolean, context: Context, teamId: String, snack: SnackbarHostState?, name: String?, crest: String?, app: FutboliZindaApp, permLauncher: ManagedActivityResultLauncher<String, Boolean>): () -> Unit = {
    scope.launch { favoriteStarActionJob(isFav, context, teamId, snack, name, crest, app, permLauncher) }
}
