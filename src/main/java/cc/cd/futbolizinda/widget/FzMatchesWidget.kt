package cc.cd.futbolizinda.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent

/** Home-screen widget with the favourite teams' matches. */
class FzMatchesWidget : AppWidgetProvider() {

    companion object {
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
