package cc.cd.futbolizinda.ui.screens

import androidx.compose.runtime.State

import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.data.PushPrefs

/**
 * Saves the current prefs with only halftime replaced by v.
 */
suspend fun setHalftime(app: FutboliZindaApp, v: Boolean, prefs: State<PushPrefs>) {
    app.favorites.setPrefs(prefs.value.copy(halftime = v))
}
