/*
 * Toggles a team's favorite status with PushManager and reports the result in an optional
 * snackbar. When adding, it may first ask once for notification permission, recording the ask in
 * app.favorites before launching the request.
 */
package cc.cd.futbolizinda.ui.screens

import android.Manifest
import android.content.Context
import android.os.Build

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.SnackbarHostState

import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.data.FavTeam
import cc.cd.futbolizinda.push.PushManager

suspend fun favoriteStarActionJob(isFav: Boolean, context: Context, teamId: String, snack: SnackbarHostState?, name: String?, crest: String?, app: FutboliZindaApp, permLauncher: ManagedActivityResultLauncher<String, Boolean>) {
    if (isFav) {
        PushManager.removeTeam(context, teamId)
        snack?.showSnackbar("Аз «Дастаҳои ман» хориҷ шуд")
    } else {
        // A missing name or crest is stored as an empty string.
        PushManager.addTeam(context, FavTeam(teamId, name ?: "", crest ?: ""))
        // Asks only on Android 13 and later, when notifications are not granted and no earlier ask
        // is recorded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED && !app.favorites.askedPermission()) {
            app.favorites.setAskedPermission()
            permLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        snack?.showSnackbar("⭐ Ба «Дастаҳои ман» илова шуд — огоҳинома дар бораи голҳо меоянд")
    }
}
