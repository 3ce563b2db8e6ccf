package cc.cd.futbolizinda.data

import android.content.Context
import cc.cd.futbolizinda.ui.nav.refreshNotifications

/** What the app keeps fresh while it is started: the unread-notifications count. */
object LiveState {
    /** Never returns; the caller cancels it when the app leaves the STARTED state. */
    suspend fun collectWhileStarted(context: Context) {
        refreshNotifications(context)
    }
}
