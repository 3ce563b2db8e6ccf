/*
 * Robolectric tests for favourite teams, push handling, the notification centre and the
 * home-screen widget. Favourites and push preferences are kept in the app's FavoritesStore, so
 * tests reset it before they start or in finally. Push messages are built as FCM RemoteMessages
 * and handed straight to FzMessagingService. Posted notifications are read from Robolectric's
 * NotificationManager shadow, and their content intents go to PushRouter before the app is
 * launched. The widget test calls FzMatchesWidget.onUpdate and reads the views that Robolectric's
 * AppWidgetManager shadow holds for the widget id.
 */
package cc.cd.futbolizinda.ui

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.MainActivity
import cc.cd.futbolizinda.R
import cc.cd.futbolizinda.BackendTest
import cc.cd.futbolizinda.data.FavTeam
import cc.cd.futbolizinda.data.FavoritesStore
import cc.cd.futbolizinda.data.PushPrefs
import cc.cd.futbolizinda.network.ApiClient
import cc.cd.futbolizinda.push.FzMessagingService
import cc.cd.futbolizinda.push.NotifCenter
import cc.cd.futbolizinda.push.PushRouter
import cc.cd.futbolizinda.widget.FzMatchesWidget
import com.google.firebase.messaging.RemoteMessage
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MyTeamsPushTest : BackendTest() {

    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * This is a getter, so each use fetches the current application; Robolectric builds a new one
     * for each test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<FutboliZindaApp>()

    /** The favourites and push toggles live in one store per process: each test starts from none. */
    private fun resetFavorites() = runBlocking {
        app.favorites.setTeams(emptyList())
        app.favorites.setPrefs(PushPrefs())
    }

    private fun openMyTeams() {
        rule.openDrawer()
        rule.click("Дастаҳои ман")
    }

    /** Hands a data message to the app's FCM service, as Firebase would. */
    private fun push(vararg fields: Pair<String, String>) {
        // Each pair becomes one entry of the message's data map. setupService creates the service
        // and runs its onCreate before the message is delivered.
        val message = RemoteMessage.Builder("x").apply { for ((k, v) in fields) addData(k, v) }.build()
        Robolectric.setupService(FzMessagingService::class.java).onMessageReceived(message)
    }

    private fun posted(): List<Notification> =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** The stand-in's unread count for the logged-in user's session. */
    private fun unread(): String {
        // The current session token makes the server count this user's notifications, not a
        // guest's.
        val token = runBlocking { app.tokenStore.currentToken() }
        val conn = URL(System.getProperty(ApiClient.BASE_URL_PROPERTY) + "notifications.php?count=1").openConnection() as HttpURLConnection
        conn.setRequestProperty("Authorization", "Bearer $token")
        return conn.inputStream.bufferedReader().use { it.readText() }
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun teamStarredOnItsPageShowsInMyTeamsWithItsGamesAndIsRemoved() {
        rule.launchApp()
        // A team left over from another test would add rows and break the id check below.
        resetFavorites()
        // Granted up front, so the star asks for nothing.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        rule.click("Лигаҳо")
        rule.click("Лигаи олии Тоҷикистон")
        rule.click("Истиқлол")
        rule.clickDesc("Илова ба Дастаҳои ман")
        rule.waitFor(hasContentDescription("Хориҷ аз Дастаҳои ман"), "the filled star")
        // Истиқлол's id is 11, the same id the widget test stores.
        assertEquals(listOf("11"), runBlocking { app.favorites.teams() }.map { it.id })

        // Two backs leave the team page and then the league page, returning to the screen where
        // the drawer opens.
        rule.pressBack()
        rule.pressBack()
        openMyTeams()
        // Today's live game with Хуҷанд and tomorrow's at Регар.
        rule.waitForText("LIVE · 67'")
        rule.scrollTo("Регар")
        rule.scrollTo("⭐ Дастаҳо (1)")

        // Only the vertically scrolling list defines VerticalScrollAxisRange, so this picks it
        // over any other node that can scroll to a child.
        rule.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .performScrollToNode(hasContentDescription("Хориҷ кардани даста"))
        rule.clickDesc("Хориҷ кардани даста")
        rule.waitForText("«Истиқлол» аз «Дастаҳои ман» хориҷ карда шавад?")
        rule.click("Нест кардан")
        rule.waitForText("Ҳанӯз даста интихоб накардаед")
        assertTrue(runBlocking { app.favorites.teams() }.isEmpty())
        // With no teams, the upcoming-games section is not shown at all.
        assertFalse(rule.shows("📅 Бозиҳои наздик"))
    }

    @Test
    fun pushPreferenceIsKeptAndHonoured() {
        rule.launchApp()
        resetFavorites()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        openMyTeams()
        // No FirebaseApp here: the card says push is off and shows no switches.
        rule.waitForText("Огоҳиномаҳо дар ин версия ҳанӯз фаъол нестанд. Дастаҳо нигоҳ дошта мешаванд.")
        assertFalse(rule.shows("⚽ Голҳо"))

        // Goals are turned off and half-time is on, so of the two pushes below one is dropped and
        // one is posted.
        val chosen = PushPrefs(goals = false, halftime = true)
        try {
            runBlocking { app.favorites.setPrefs(chosen) }
            // A new store on the same file reads the choice back.
            assertEquals(chosen, runBlocking { FavoritesStore(app).prefs() })
            // A goal push is filtered out by goals = false, so nothing is posted. An ht push
            // passes on halftime = true, so exactly one notification appears.
            push("type" to "goal", "title" to "Гол!", "match_id" to "9001")
            assertTrue(posted().isEmpty())
            push("type" to "ht", "title" to "Танаффус", "match_id" to "9001")
            assertEquals(1, posted().size)
        } finally {
            // Resetting in finally keeps these preferences from reaching later tests.
            resetFavorites()
        }
    }

    @Test
    fun notificationCentreListsMarksReadAndOpensTheTarget() {
        rule.launchApp()
        rule.logIn("manija", "manija123", "Манижа Саидова")
        val before = unread()
        // On failure the assertion message is the server's raw answer. The server's data gives
        // manija three unread notifications.
        assertTrue(before, "\"unread\":3" in before)
        rule.click("Бозиҳо")
        rule.clickDesc("Огоҳиҳо")
        rule.waitForText("Гол! Истиқлол 2:1 Хуҷанд")
        rule.waitForText("Хабари нав")
        rule.waitForText("Хуш омадед!")
        // Opening the centre marks everything read on the server first. After the main looper
        // runs, NotifCenter.unread follows it to zero.
        rule.waitUntil(5_000) { "\"unread\":0" in unread() }
        rule.waitUntil(5_000) { shadowOf(android.os.Looper.getMainLooper()).idle(); NotifCenter.unread.value == 0 }

        // Tapping the goal entry opens its match, which is recognised by the score.
        rule.click("Гол! Истиқлол 2:1 Хуҷанд")
        rule.waitForText("2 : 1")
    }

    @Test
    fun guestSeesTheLoginPromptInTheNotificationCentre() {
        rule.launchApp()
        rule.click("Бозиҳо")
        rule.clickDesc("Огоҳиҳо")
        rule.waitForText("Барои дидани огоҳиҳои худ ворид шавед")
        assertTrue(rule.shows("Ҳоло огоҳӣ нест"))
        rule.click("Ворид шудан")
        rule.waitForText("Юзерном ё почта")
    }

    @Test
    fun pushMessagePostsANotificationThatOpensItsMatch() {
        // No launchApp is needed yet: the service runs on the application alone.
        resetFavorites()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        push("type" to "goal", "title" to "Гол! Истиқлол 2:1 Хуҷанд", "body" to "Дақиқаи 67", "match_id" to "9001")

        // single() fails unless exactly one notification was posted.
        val n = posted().single()
        assertEquals("Гол! Истиқлол 2:1 Хуҷанд", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("fz_matches", n.channelId)
        // savedIntent is the Intent the PendingIntent was built from, so its target and extras can
        // be checked without firing it.
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component?.className)
        assertEquals("9001", open.getStringExtra(PushRouter.EXTRA_MATCH))

        // The tap: MainActivity hands its intent to the router, and the app opens on the match.
        PushRouter.handle(open)
        rule.launchApp()
        rule.waitForText("2 : 1")
    }

    /**
     * Polls the placed widget, which is drawn on a background thread, until [state] reads as
     * [expected] as a whole, so no row is read half drawn.
     */
    private fun waitForWidget(expected: List<Any?>, state: () -> List<Any?>) {
        val end = System.currentTimeMillis() + 10_000
        while (state() != expected) {
            // Once the ten seconds are up, this assertion fails and reports the last state read
            // against the expected one.
            if (System.currentTimeMillis() > end) assertEquals(expected, state())
            // Idling the main looper lets queued updates to the widget's views land between reads.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun widgetShowsTheFavouritesLiveGameFirstAndNoGamesWithoutFavourites() {
        // The test starts logged out, so no earlier test's session is left in the token store.
        runBlocking { app.tokenStore.clearSession() }
        // Only Истиқлол (id 11) is a favourite, so the widget's rows hold its games.
        runBlocking { FavoritesStore(app).setTeams(listOf(FavTeam("11", "Истиқлол", ""))) }
        val manager = AppWidgetManager.getInstance(app)
        val id = shadowOf(manager).createWidget(FzMatchesWidget::class.java, R.layout.widget_matches)
        // Each helper fetches the view again on every call, so each poll reads the latest drawing.
        fun view() = shadowOf(manager).getViewFor(id)!!
        fun text(viewId: Int) = view().findViewById<TextView>(viewId)!!.text.toString()
        fun visibility(viewId: Int) = view().findViewById<View>(viewId)!!.visibility

        FzMatchesWidget().onUpdate(app, manager, intArrayOf(id))
        // The live game (9001) first, with its score and minute; tomorrow's at Регар-ТадАЗ next.
        waitForWidget(listOf("Бозиҳои дастаҳои шумо", "Истиқлол", "Хуҷанд", "2 - 1", "67'", "Регар-ТадАЗ", "Фардо", View.GONE, View.GONE)) {
            listOf(text(R.id.w_title), text(R.id.row1_hn), text(R.id.row1_an), text(R.id.row1_sc), text(R.id.row1_lb),
                text(R.id.row2_hn), text(R.id.row2_lb), visibility(R.id.row3), visibility(R.id.w_empty))
        }

        // With no favourites, the same widget shows only the no-games note and hides row 1.
        runBlocking { FavoritesStore(app).setTeams(emptyList()) }
        FzMatchesWidget().onUpdate(app, manager, intArrayOf(id))
        waitForWidget(listOf("Бозӣ нест", View.VISIBLE, View.GONE)) {
            listOf(text(R.id.w_empty), visibility(R.id.w_empty), visibility(R.id.row1))
        }
    }
}
