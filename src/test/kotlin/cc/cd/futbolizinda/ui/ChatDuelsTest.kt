package cc.cd.futbolizinda.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextReplacement
import cc.cd.futbolizinda.BackendTest
import cc.cd.futbolizinda.network.ApiClient
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ChatDuelsTest : BackendTest() {

    @get:Rule
    val rule = createEmptyComposeRule()

    /** Posts JSON to the stand-in as another user would, returning the answer. */
    private fun post(script: String, body: String, token: String? = null): String {
        val conn = URL(System.getProperty(ApiClient.BASE_URL_PROPERTY) + script).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        conn.outputStream.use { it.write(body.toByteArray()) }
        return conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    @Test
    fun guestSeesTheLoginPromptInChat() {
        rule.launchApp()
        rule.click("Чат")
        rule.waitForText("Сабти ном")
        assertTrue(rule.shows("Воридшавӣ"))
    }

    @Test
    fun aUserSendsAMessageAndAnothersArrivesOnTheNextPoll() {
        rule.launchApp()
        rule.logIn("manija", "manija123", "Манижа Саидова")
        rule.click("Чат")
        rule.waitForText("Гол! 1:0 дар дақиқаи 12.")
        rule.onNode(hasSetTextAction()).performTextReplacement("Салом аз санҷиш!")
        rule.clickDesc("Фиристодан")
        rule.waitForText("Салом аз санҷиш!")

        val token = Regex("\"token\":\"([^\"]+)\"").find(post("auth/login.php", """{"email":"daler","password":"daler123"}"""))!!.groupValues[1]
        post("chat.php", """{"body":"Паёми Далер ба ҳама"}""", token)
        // The poll waits 3 s on the test's clock, which moves only as far as frames are drawn.
        rule.mainClock.advanceTimeBy(3_500)
        rule.waitForText("Паёми Далер ба ҳама")
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun anIncomingDuelIsDeclinedAndAnInviteIsSent() {
        newUser("dueler", "dueler1", "Шоҳин Дуэл")
        rule.launchApp()
        rule.logIn("dueler", "dueler1", "Шоҳин Дуэл")
        rule.openDrawer()
        rule.click("Рақобатҳо")
        // daler invites every new player on their first look at the list.
        rule.waitForText("Далер Назаров", substring = true)
        rule.click("✕")
        rule.waitUntil(10_000) { !rule.shows("Қабул") }

        rule.type("Номи корбар", "ман")
        // The search waits for a pause in typing.
        rule.waitUntil(10_000) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS)
            rule.shows("⚔️ Дуэл")
        }
        rule.click("⚔️ Дуэл")
        rule.click("Фиристод")
        rule.waitForText("Манижа Саидова", substring = true)
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun anAcceptedInviteIsPlayedToItsResult() {
        newUser("player2", "player22", "Фирӯз Бозигар")
        rule.launchApp()
        rule.logIn("player2", "player22", "Фирӯз Бозигар")
        rule.openDrawer()
        rule.click("Рақобатҳо")
        rule.type("Номи корбар", "ман")
        rule.waitUntil(10_000) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS)
            rule.shows("⚔️ Дуэл")
        }
        rule.click("⚔️ Дуэл")
        rule.click("Фиристод")
        // manija accepts on the list's next load; the active duel opens to play.
        rule.pressBack()
        rule.openDrawer()
        rule.click("Рақобатҳо")
        rule.click("▶ Бозӣ")
        rule.click("▶ Оғоз кардан")
        // Every question runs out of time; manija, who answers, wins.
        repeat(80) {
            if (!rule.shows("😔 Шумо мағлуб шудед")) {
                rule.mainClock.advanceTimeBy(21_000)
                Thread.sleep(100)
                rule.waitForIdle()
            }
        }
        rule.waitForText("😔 Шумо мағлуб шудед")
    }
}
