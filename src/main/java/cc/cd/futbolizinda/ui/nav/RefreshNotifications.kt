/*
 * Endless suspending loop that refreshes NotifCenter every minute until its coroutine is
 * cancelled.
 */
package cc.cd.futbolizinda.ui.nav

import android.content.Context

import cc.cd.futbolizinda.push.NotifCenter

import kotlinx.coroutines.delay

// Bildirimleri periyodik yenile
internal suspend fun refreshNotifications(ctx: Context) {
    // Refresh runs before the wait, so the first refresh happens at once.
    while (true) {
        NotifCenter.refresh(ctx)
        // 60_000 ms is one minute; delay also ends the loop on cancellation.
        delay(60_000)
    }
}
