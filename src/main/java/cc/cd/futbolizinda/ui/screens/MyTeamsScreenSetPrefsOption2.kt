package cc.cd.futbolizinda.ui.screens

import androidx.compose.runtime.State

import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.data.PushPrefs

/**
 * Saves the current prefs with only option2 replaced by v.
 */
suspend fun setPrefsOption2(app: FutboliZindaApp, v: Boolean, prefs: State<PushPrefs>) {
    app.favorites.setPrefs(prefs.value.copy(option2 = v))
}
