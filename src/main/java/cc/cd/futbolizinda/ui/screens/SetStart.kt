package cc.cd.futbolizinda.ui.screens

import androidx.compose.runtime.State

import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.data.PushPrefs

/**
 * Saves the current prefs with only start replaced by v.
 */
suspend fun setStart(app: FutboliZindaApp, v: Boolean, prefs: State<PushPrefs>) {
    app.favorites.setPrefs(prefs.value.copy(start = v))
}
