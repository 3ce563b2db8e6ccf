package cc.cd.futbolizinda.ui.screens

import android.content.Context
import androidx.compose.runtime.State
import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.data.PushPrefs
import cc.cd.futbolizinda.push.PushManager

// Stores the toggled push preference, then re-syncs the push topic subscriptions.
private suspend fun saveTeamPrefs(app: FutboliZindaApp, v: Boolean, context: Context, prefsState: State<PushPrefs>) {
    // Copies the current prefs so only the team flag changes; other fields keep their values.
    app.favorites.setPrefs(prefsState.value.copy(team = v))
    // Runs after setPrefs returns, so the new team flag is already stored.
    PushManager.syncTopics(context)
}
