package cc.cd.futbolizinda.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking

/**
 * FCM entry point. Renders incoming pushes through the app's own channels, honouring the
 * per-category toggles, with big text and a routed tap.
 */
class FzMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) = PushManager.onNewToken(applicationContext, token)

    override fun onMessageReceived(message: RemoteMessage) {
        val d = message.data
        // Render from the data payload; fall back to the FCM `notification` block.
        // Nothing to show without a title.
        val title = d["title"] ?: message.notification?.title ?: return
        val body = d["body"] ?:
            message.notification?.body.orEmpty()
        val type = d["type"] ?: "manual"

        val prefs = runBlocking { (applicationContext as FutboliZindaApp).favorites.prefs() }
        val enabled = when (type) {
            "goal" -> prefs.goals
            "start" -> prefs.start
            "end" -> prefs.end
            "ht" -> prefs.halftime
            "news" -> prefs.news
            else -> true // other types always show
        }
        // In-app notification center: admin broadcasts (manual), news pushes and forum replies
        // land in the shared bell feed even when the category toggle hides the OS notification.
        if (type == "manual" || type == "news" || type == "reply") NotifCenter.bump()
        if (!enabled) return

        val ctx = this
        val nm = NotificationManagerCompat.from(ctx)
        if (!nm.areNotificationsEnabled()) return // OS-level block (incl. Android 13 permission)
        PushManager.ensureChannels(ctx)

        val open = Intent(ctx, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            d["match_id"]?.takeIf { it.isNotBlank() }?.let { putExtra("fz_open_match", it) }
            d["slug"]?.takeIf { it.isNotBlank() }?.let { putExtra("fz_open_news", it) }
            // Chat thread / replies tap-through.
            d["link_type"]?.takeIf { it.isNotBlank() }?.let { putExtra("fz_link_type", it) }
            d["link_id"]?.let { putExtra("fz_link_id", it) }
        }
        // Distinct id per notification (timestamp) so bursts stack instead of
        // collapsing into the last one; also used as the PendingIntent request code.
        val id = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        val pi = PendingIntent.getActivity(
            ctx, id, open,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val match = when (type) {
            "goal", "start", "", "end", "reply" -> true
            else -> false
        }
        val channel = if (match) "fz_matches" else "fz_news"
        val n = NotificationCompat.Builder(ctx, channel)
            // Monochrome status-bar icon: a colour launcher icon here
            // would show as a solid white blob in the status bar / shade.
            .setSmallIcon(cc.cd.futbolizinda.R.drawable.ic_stat_fz)
            // Brand colour tints the header (small icon + app name + action text), not the body.
            .setColor(0xFF1B5E20.toInt())
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            // Match events run at high priority, everything else at default.
            .setPriority(if (match) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(if (match) NotificationCompat.CATEGORY_EVENT else NotificationCompat.CATEGORY_RECOMMENDATION)
            .setAutoCancel(true)
            .setContentIntent(pi)
            .build()
        try { nm.notify(d["tag"], id, n) } catch (_: SecurityException) { /* POST_NOTIFICATIONS revoked mid-flight */ }
    }
}
