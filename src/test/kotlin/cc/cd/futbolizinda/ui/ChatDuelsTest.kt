package cc.cd.futbolizinda.ui

import android.Manifest
import android.os.Looper
import androidx.activity.compose.setContent
import cc.cd.futbolizinda.ui.screens.DuelJoinScreen
import cc.cd.futbolizinda.ui.theme.FutboliZindaTheme
import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cc.cd.futbolizinda.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextReplacement
import cc.cd.futbolizinda.BackendTest
import cc.cd.futbolizinda.network.ApiClient
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertTrue
import org.junit.After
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

        chatAs("daler", "Паёми Далер ба ҳама")
        // The poll waits 3 s on the test's clock, which moves only as far as frames are drawn.
        rule.mainClock.advanceTimeBy(3_500)
        rule.waitForText("Паёми Далер ба ҳама")
    }

    /** The chats that a test opened; one left running keeps the next test's Compose from idling. */
    private val chats = mutableListOf<ActivityScenario<MainActivity>>()

    @After
    fun closeChats() = chats.forEach { it.close() }

    /** A seeded user ([login]'s password is login + "123") writes [text] to the chat. */
    private fun chatAs(login: String, text: String) {
        val answer = post("auth/login.php", """{"email":"$login","password":"${login}123"}""")
        val token = Regex("\"token\":\"([^\"]+)\"").find(answer)!!.groupValues[1]
        post("chat.php", """{"body":"$text"}""", token)
    }

    /** A fresh user opens the chat and waits for the [newest] message, else for the composer. */
    private fun openChat(username: String, name: String, newest: String? = null): ActivityScenario<MainActivity> {
        newUser(username, "${username}123", name)
        val scenario = rule.launchApp().also { chats += it }
        rule.logIn(username, "${username}123", name)
        rule.click("Чат")
        if (newest != null) rule.waitForText(newest) else rule.waitFor(hasContentDescription("Паёми овозӣ"), "the composer")
        return scenario
    }

    /** Opens a message's menu with a long press. */
    private fun longPress(text: String) {
        rule.waitForText(text)
        rule.onAllNodes(hasText(text))[0].performTouchInput { longClick() }
        rule.waitForIdle()
    }

    /** Types [text] and sends it, waiting until the composer has emptied. */
    private fun send(text: String) {
        rule.onNode(hasSetTextAction()).performTextReplacement(text)
        rule.clickDesc("Фиристодан")
        rule.waitFor(hasContentDescription("Паёми овозӣ"), "the emptied composer")
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun aMessageIsRepliedToAndReactedTo() {
        chatAs("manija", "Кӣ имшаб бозиро мебинад?")
        openChat("replier", "Ҷавоби Санҷиш", "Кӣ имшаб бозиро мебинад?")
        longPress("Кӣ имшаб бозиро мебинад?")
        rule.click("Ҷавоб")
        rule.waitForText("Ҷавоб ба Манижа Саидова")
        send("Ман мебинам!")
        rule.waitForText("Ман мебинам!")
        assertFalse(rule.shows("Ҷавоб ба Манижа Саидова"))
        // The reply quotes the message under its author's name.
        assertEquals(2, rule.onAllNodes(hasText("Кӣ имшаб бозиро мебинад?")).fetchSemanticsNodes().size)

        longPress("Ман мебинам!")
        rule.click("⚽")
        rule.waitForText("⚽ 1")
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun anOwnMessageIsCopiedAndDeleted() {
        openChat("copier", "Нусха Санҷиш")
        // A blank text can't be sent: the composer offers a voice message instead.
        rule.onNode(hasSetTextAction()).performTextReplacement("   ")
        assertTrue(rule.onAllNodes(hasContentDescription("Фиристодан")).fetchSemanticsNodes().isEmpty())

        send("Паёми ман барои ҳазф")
        longPress("Паёми ман барои ҳазф")
        rule.click("Нусха бардоштан")
        rule.waitForText("Нусха гирифта шуд")
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)
        assertEquals("Паёми ман барои ҳазф", clipboard!!.primaryClip!!.getItemAt(0).text.toString())

        longPress("Паёми ман барои ҳазф")
        rule.click("Ҳазф")
        rule.waitForText("Паём ҳазф шуд")
        assertFalse(rule.shows("Паёми ман барои ҳазф"))
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun aPhotoIsSentWithItsCaption() {
        val scenario = openChat("photographer", "Акс Санҷиш")
        val photo = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "stadium.jpg")
        photo.writeBytes(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte(), 1, 2, 3, 4))
        rule.onNode(hasSetTextAction()).performTextReplacement("Акси нави варзишгоҳ")
        rule.clickDesc("Замима")
        rule.click("Акс")
        // The picker answers with the chosen file.
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            val request = shadow.nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        // The bubble's image is described by its caption.
        rule.waitFor(hasContentDescription("Акси нави варзишгоҳ"), "the sent photo")
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp", shadows = [RecordingMediaRecorder::class])
    fun aVoiceMessageIsRecordedAndSent() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openChat("speaker", "Овоз Санҷиш")
        rule.clickDesc("Паёми овозӣ")
        rule.waitForText("Сабт · ", substring = true)
        // A take shorter than a second is dropped.
        Thread.sleep(1_100)
        rule.clickDesc("Фиристодан")
        rule.waitFor(hasContentDescription("Гӯш кардан"), "the voice message")
        assertTrue(rule.shows("0:01"))
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun aMessageIsReportedAndItsAuthorBlocked() {
        chatAs("manija", "Паёми Манижа барои шикоят")
        chatAs("daler", "Паёми Далер барои блок")
        openChat("reporter", "Шикоят Санҷиш", "Паёми Далер барои блок")
        longPress("Паёми Манижа барои шикоят")
        rule.click("Шикоят ба админ")
        rule.waitForText("Ба админ шикоят кардан")
        rule.click("Фиристодан")
        rule.waitForGone("Ба админ шикоят кардан")
        assertEquals("Шикоят қабул шуд. Ташаккур! 🙏", ShadowToast.getTextOfLatestToast())

        longPress("Паёми Далер барои блок")
        rule.click("Блок кардан")
        rule.click("Блок кардан")
        rule.waitForGone("Паёми Далер барои блок")
        assertFalse(rule.shows("Паёми Далер ба ҳама"))
    }

    @Test
    fun olderMessagesLoadOnScrollingUp() {
        chatAs("farrukh", "Навтарин паём барои хонанда")
        openChat("reader", "Хонанда Санҷиш", "Навтарин паём барои хонанда")
        val first = "Салом ба ҳама! Имрӯз кӣ бозии «Истиқлол»-ро тамошо мекунад?"
        assertFalse(rule.shows(first))
        // A swipe while a page loads is ignored, so the swipes go on until the first message shows.
        rule.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!rule.shows(first)) rule.onAllNodes(hasScrollAction())[0].performTouchInput { swipeDown() }
            rule.shows(first)
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun anIncomingDuelIsDeclinedAndAnInviteIsSent() {
        openDuels("dueler", "dueler1", "Шоҳин Дуэл")
        // daler invites every new player on their first look at the list.
        rule.waitForText("Далер Назаров", substring = true)
        rule.click("✕")
        rule.waitForGone("Қабул")

        inviteManija()
        rule.waitForText("Манижа Саидова", substring = true)
    }

    /** A fresh user opens the duels from the drawer. */
    private fun openDuels(username: String, password: String, name: String): ActivityScenario<MainActivity> {
        newUser(username, password, name)
        val scenario = rule.launchApp()
        rule.logIn(username, password, name)
        rule.openDrawer()
        rule.click("Рақобатҳо")
        return scenario
    }

    /** Finds manija by name and sends her an invite. */
    private fun inviteManija() {
        rule.type("Номи корбар", "ман")
        // The search waits for a pause in typing.
        rule.waitUntil(10_000) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS)
            rule.shows("⚔️ Дуэл")
        }
        rule.click("⚔️ Дуэл")
        rule.click("Фиристод")
        // The search is cleared once the invite is sent.
        rule.waitForGone("⚔️ Дуэл")
    }

    /**
     * Shows the invite screen for [token] in a new window of the app, as the link's route would:
     * the app's links to it are blanked in DeepLinks. Returns the id of the duel it opened, or 0.
     */
    private fun openInvite(token: String): () -> Int {
        var opened = 0
        ActivityScenario.launch(MainActivity::class.java).also { chats += it }.onActivity {
            it.setContent { FutboliZindaTheme { DuelJoinScreen(token, {}, {}, { id -> opened = id }, {}) } }
        }
        return { opened }
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun anInviteLinkIsSharedAndJoinedOnce() {
        newUser("joiner", "joiner123", "Ҳамроҳ Санҷиш")
        val linker = openDuels("linker", "linker123", "Истинод Санҷиш")
        rule.click("Истиноди нав")
        // The link goes out through the share sheet.
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); app.peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        val shared = app.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val token = Regex("[a-f0-9]{16}$").find(shared.getStringExtra(Intent.EXTRA_TEXT)!!)!!.value
        linker.close()

        rule.launchApp().also { chats += it }
        rule.logIn("joiner", "joiner123", "Ҳамроҳ Санҷиш")
        val joined = openInvite(token)
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); joined() > 0 }
        // A link is for one player; an unknown or malformed one is refused too.
        openInvite(token)
        rule.waitForText("Ин истинод аллакай истифода шудааст ё мӯҳлаташ гузаштааст")
        openInvite("0123456789abcdef")
        rule.waitForText("Истиноди даъват ёфт нашуд")
        openInvite("not-a-link")
        rule.waitForText("Истиноди рақобат нодуруст аст")
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun anAcceptedInviteIsPlayedToItsResult() {
        openDuels("player2", "player22", "Фирӯз Бозигар")
        inviteManija()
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
                rule.waitForRequests()
            }
        }
        rule.waitForText("😔 Шумо мағлуб шудед")
    }
}

/** The microphone's stand-in: Robolectric's recorder keeps no sound, so a stopped take leaves some bytes in its file. */
@Implements(MediaRecorder::class)
class RecordingMediaRecorder : ShadowMediaRecorder() {
    @Implementation
    public override fun stop() {
        super.stop()
        File(outputPath).writeBytes(ByteArray(4096) { it.toByte() })
    }
}
