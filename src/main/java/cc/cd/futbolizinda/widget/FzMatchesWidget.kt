package cc.cd.futbolizinda.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.MainActivity
import cc.cd.futbolizinda.R
import cc.cd.futbolizinda.data.FavoritesStore
import cc.cd.futbolizinda.network.dto.WidgetResponse
import cc.cd.futbolizinda.push.PushRouter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/** Home-screen widget with the favourite teams' matches. */
class FzMatchesWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        render(context, appWidgetManager, appWidgetIds)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // The header's refresh button: redraw every placed instance.
        if (intent.action == ACTION_REFRESH) {
            val manager = AppWidgetManager.getInstance(context)
            render(context, manager, manager.getAppWidgetIds(ComponentName(context, FzMatchesWidget::class.java)))
        }
    }

    /** Loads off the main thread; goAsync keeps the receiver alive until the views are set. */
    private fun render(context: Context, manager: AppWidgetManager, ids: IntArray) {
        if (ids.isEmpty()) return
        // Null when onUpdate is called outside a broadcast (e.g. by the host directly).
        val pending: PendingResult? = goAsync()
        val app = context.applicationContext as FutboliZindaApp
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A broadcast may run for about 10 s; a slower answer counts as a failure.
                val data = withTimeoutOrNull(8_000) {
                    val teams = FavoritesStore(app).teams().joinToString(",") { it.id }
                    runCatching { app.apiClient.service.widget(teams) }.getOrNull()
                }
                manager.updateAppWidget(ids, views(context, data))
            } finally {
                pending?.finish()
            }
        }
    }

    /** The rows: root, home name, away name, score or time, label. */
    private class RowIds(val root: Int, val hn: Int, val an: Int, val sc: Int, val lb: Int)

    private fun views(context: Context, data: WidgetResponse?): RemoteViews {
        val v = RemoteViews(context.packageName, R.layout.widget_matches)
        // A blank title keeps the layout's own (R.string.widget_title).
        val title = data?.title
        if (!title.isNullOrBlank()) v.setTextViewText(R.id.w_title, title)
        v.setTextViewText(R.id.w_updated, data?.updated.orEmpty())
        val rows = listOf(
            RowIds(R.id.row1, R.id.row1_hn, R.id.row1_an, R.id.row1_sc, R.id.row1_lb),
            RowIds(R.id.row2, R.id.row2_hn, R.id.row2_an, R.id.row2_sc, R.id.row2_lb),
            RowIds(R.id.row3, R.id.row3_hn, R.id.row3_an, R.id.row3_sc, R.id.row3_lb),
        )
        val items = data?.items.orEmpty()
        rows.forEachIndexed { i, r ->
            val m = items.getOrNull(i)
            if (m == null) {
                v.setViewVisibility(r.root, View.GONE)
                return@forEachIndexed
            }
            v.setViewVisibility(r.root, View.VISIBLE)
            v.setTextViewText(r.hn, m.home.name)
            v.setTextViewText(r.an, m.away.name)
            // The score once there is one, otherwise the kick-off time.
            v.setTextViewText(r.sc, m.score ?: m.time)
            v.setTextViewText(r.lb, m.label.ifBlank { m.league })
            v.setInt(r.root, "setBackgroundResource", if (m.live) R.drawable.widget_live_bg else R.drawable.widget_row_bg)
            // Crest views keep their default image: the widget loads no network images.
            v.setOnClickPendingIntent(r.root, openApp(context, i + 1, m.id))
        }
        v.setViewVisibility(R.id.w_empty, if (items.isEmpty()) View.VISIBLE else View.GONE)
        if (items.isEmpty()) {
            v.setTextViewText(R.id.w_empty, if (data == null) "Маълумот гирифта нашуд" else "Бозӣ нест")
        }
        v.setOnClickPendingIntent(R.id.w_root, openApp(context, 0, null))
        v.setOnClickPendingIntent(
            R.id.w_refresh,
            PendingIntent.getBroadcast(
                context, 0,
                Intent(context, FzMatchesWidget::class.java).setAction(ACTION_REFRESH),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            ),
        )
        return v
    }

    /** Opens MainActivity; with a match id, PushRouter.handle opens that match. */
    private fun openApp(context: Context, requestCode: Int, matchId: String?): PendingIntent {
        val intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        if (!matchId.isNullOrBlank()) intent.putExtra(PushRouter.EXTRA_MATCH, matchId)
        // A request code per row, so the rows' extras don't overwrite each other.
        return PendingIntent.getActivity(
            context, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    companion object {
        /** Broadcast by the header's refresh button to this provider. */
        const val ACTION_REFRESH = "cc.cd.futbolizinda.widget.REFRESH"

        /** Asks every placed instance of the widget to update. */
        fun requestUpdate(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val ids = manager.getAppWidgetIds(ComponentName(context, FzMatchesWidget::class.java))
            if (ids.isEmpty()) return
            context.sendBroadcast(
                Intent(context, FzMatchesWidget::class.java)
                    .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids),
            )
        }
    }
}
