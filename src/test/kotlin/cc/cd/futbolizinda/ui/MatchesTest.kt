/*
 * Robolectric UI tests that drive the app's Compose screens against the BackendTest server: the
 * live board, the day tabs and extra leagues, a match's tabs, the pick poll, referee and venue
 * pages, and the matches list's error box. Each test launches the app through the compose rule,
 * moves by visible text, and waits for text that the server's data produces before it asserts.
 * Some tests swap or remove an entry in server.handlers, or rewrite a file in server.dataDir, and
 * restore it in a finally block so later tests get the original answers.
 */
package cc.cd.futbolizinda.ui

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import cc.cd.futbolizinda.BackendTest
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MatchesTest : BackendTest() {

    /**
     * An empty compose rule starts no activity of its own; each test calls launchApp itself, so it
     * can change the server's handlers or data first.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /** Opens a match from the matches tab by a team's name on its card. */
    private fun openMatch(team: String) {
        rule.click("Бозиҳо")
        // The matcher needs both the team's text and a click action, so the tap goes to the
        // clickable card and not to some plain label with the same name.
        rule.waitFor(hasText(team) and hasClickAction(), team)
        rule.click(team)
    }

    @Test
    fun liveBoardShowsTheLiveMatch() {
        rule.launchApp()
        rule.openDrawer()
        rule.click("Бозиҳои зинда")
        rule.waitForText("LIVE · 67'")
        assertTrue(rule.shows("Истиқлол"))
    }

    @Test
    fun tomorrowShowsItsMatchesAndTheExtraLeagues() {
        rule.launchApp()
        rule.click("Бозиҳо")
        // Today's list is loaded first, so the tap on Фардо switches away from a day whose data
        // has already arrived.
        rule.waitForText("Равшан")
        rule.click("Фардо")
        rule.waitForText("Ҷоми Тоҷикистон")
        rule.waitForText("Помир")
        // Today's Равшан–Эсхата is gone from the list.
        rule.waitForGone("Эсхата")
        rule.click("Лигаҳои иловагӣ")
        rule.waitForText("Челси")
        assertTrue(rule.shows("Тоттенҳем"))
    }

    @Test
    fun extraLeaguesAskedForTodayStayOffTomorrow() {
        rule.launchApp()
        rule.click("Бозиҳо")
        rule.waitForText("Равшан")
        rule.waitForRequests()
        // Today's extra leagues answer only once the user has moved on to tomorrow.
        val extra = server.handlers.getValue("matches_extra.php")
        // asked opens once the app has requested the extra leagues. answer holds that request's
        // server thread for up to ten seconds, so the reply for today arrives only after the
        // switch to tomorrow.
        val asked = CountDownLatch(1)
        val answer = CountDownLatch(1)
        server.handlers["matches_extra.php"] = { asked.countDown(); answer.await(10, TimeUnit.SECONDS); extra(it) }
        try {
            rule.click("Лигаҳои иловагӣ")
            // This fails if the extra-leagues request does not reach the server within ten
            // seconds.
            assertTrue(asked.await(10, TimeUnit.SECONDS))
            rule.click("Фардо")
        } finally {
            // This runs in finally, so the held server thread is released even when an assertion
            // fails, and the original handler is back for later tests.
            answer.countDown()
            server.handlers["matches_extra.php"] = extra
        }
        rule.waitForText("Помир")
        rule.waitForRequests()
        // Ливерпул belongs to today's late reply. Its absence shows that the reply was not put on
        // tomorrow's list.
        assertFalse(rule.shows("Ливерпул"))
    }

    @Test
    fun matchOpensToEachTabsData() {
        rule.launchApp()
        openMatch("Хуҷанд")
        rule.waitForText("2 : 1")
        rule.waitForText("⚽ Меҳроб Шарипов (Амирҷон Раҳимзода)")
        rule.click("Омор")
        rule.waitForText("Соҳибии тӯб")
        rule.click("Таркибҳо")
        rule.waitForText("4-2-3-1", substring = true)
        rule.click("Таҳлил")
        rule.waitFor(hasText("xG", substring = true), "the analysis")
        rule.click("Рӯ ба рӯ")
        rule.waitForText("Анҷом ёфт", substring = true)
    }

    @Test
    fun guestsPickAsksForLogin() {
        rule.launchApp()
        openMatch("Эсхата")
        rule.waitForText("Барои овоз додан ворид шавед")
        rule.click("Мусовӣ")
        rule.waitForText("Ба профили худ ворид шавед")
    }

    @Test
    fun usersPickChangesTheSharesAndAStartedMatchIsClosed() {
        rule.launchApp()
        rule.logIn("daler", "daler123", "Далер Назаров")
        openMatch("Эсхата")
        rule.waitForText("Дастаро интихоб кунед — натиҷаҳо баъд аз овоз намоён мешаванд")
        // The poll loads again once the user is known; a late load would hide the vote's answer.
        rule.waitForRequests()
        rule.click("Мусовӣ")
        rule.waitForText("Овози шумо қабул шуд ✓ · то оғози бозӣ иваз кардан мумкин")
        // 3 home, 2 draw, 4 away before; the draw's share is now 3 of 10.
        rule.waitForText("10 овоз")
        rule.waitForText("30%", substring = true)

        rule.pressBack()
        openMatch("Хуҷанд")
        // Хуҷанд's match is already under way, so its poll is closed even for the logged-in user.
        rule.waitForText("Бозӣ сар шуд — овоздиҳӣ баста аст")
    }

    @Test
    fun refereeAndVenuePagesShowTheirData() {
        rule.launchApp()
        openMatch("Хуҷанд")
        rule.click("Ҳакам: Алишер Қосимов")
        rule.waitForText("Алишер Қосимов")
        rule.waitForText("Бозиҳои охирин")
        rule.pressBack()
        rule.click("🏟 Стадиони марказии ҷумҳуриявӣ")
        rule.waitForText("Гунҷоиш", substring = true)
        assertTrue(rule.shows("20 000 нафар"))
    }

    @Test
    fun liveBoardFallsBackToTodaysMatches() {
        // No live_today.php answer: the board is built from matches_live.php and today's matches.
        val liveToday = server.handlers.remove("live_today.php")!!
        try {
            rule.launchApp()
            rule.openDrawer()
            rule.click("Бозиҳои зинда")
            rule.waitForText("LIVE · 67'")
        } finally {
            server.handlers["live_today.php"] = liveToday
        }
    }

    @Test
    fun errorBoxRetriesTheMatchesList() {
        // matches.json in the server's data folder feeds the matches list. A lone brace makes it
        // invalid JSON, so the list shows its error box.
        val file = File(server.dataDir, "matches.json")
        val saved = file.readText()
        file.writeText("{")
        rule.launchApp()
        rule.click("Бозиҳо")
        rule.waitForText("data file matches.json is not valid JSON", substring = true)
        // The valid file is restored before the retry, so the retry's request gets the real list.
        file.writeText(saved)
        // The retry button's label is a blanked string in the code; it is found by its empty text.
        rule.onNode(hasText("") and hasClickAction()).performClick()
        rule.waitForText("Равшан")
    }
}
