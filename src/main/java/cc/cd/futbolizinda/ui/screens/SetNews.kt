package cc.cd.futbolizinda.ui.screens

import android.content.Context
import androidx.compose.runtime.State
import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.data.PushPrefs
import cc.cd.futbolizinda.push.PushManager

// Stores the news push preference, then re-syncs the push topic subscriptions (topic "news").
internal suspend fun setNews(app: FutboliZindaApp, v: Boolean, context: Context, prefsState: State<PushPrefs>) {
    // Copies the current prefs so only the news flag changes; other fields keep their values.
    app.favorites.setPrefs(prefsState.value.copy(news = v))
    // Runs after setPrefs returns, so the new news flag is already stored.
    PushManager.syncTopics(context)
}
