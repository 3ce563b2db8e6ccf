package cc.cd.futbolizinda.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.BackendTest
import cc.cd.futbolizinda.TestBackend
import cc.cd.futbolizinda.data.AppTime
import cc.cd.futbolizinda.ui.screens.UserProfileScreen
import cc.cd.futbolizinda.ui.theme.FutboliZindaTheme
import androidx.activity.compose.setContent
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import cc.cd.futbolizinda.network.ApiClient
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class AccountTest : BackendTest() {

    /**
     * An empty rule starts no activity; the tests launch MainActivity themselves.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<FutboliZindaApp>()
    private fun shows(text: String) = rule.shows(text)
    /**
     * currentToken suspends, hence runBlocking; null means signed out.
     */
    private fun token() = runBlocking { app.tokenStore.currentToken() }

    private fun logOutFromDrawer() {
        // The drawer opens by swipe on the tab screens, so the home tab is shown first.
        rule.click("Асосӣ")
        rule.openDrawer()
        rule.click("Баромадан")
        // Each poll idles the main looper so work posted from other threads runs. The wait ends
        // once the stored token is gone, within 5 s.
        rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); token() == null }
    }

    @Test
    fun registerLogOutAndLogInAgain() {
        rule.launchApp()
        rule.click("Профил")
        rule.click("Воридшавӣ")
        rule.click("Сабти ном")
        rule.type("Ному насаб", "Сино Раҳимов")
        rule.type("Юзерном", "sino")
        // The username check must answer before the form is completed.
        rule.waitForText("✓ @sino озод аст")
        rule.type("Рамз", "sino1234")
        rule.type("Рамзро такрор кунед", "sino1234")
        // The first click with this text opened the form; this one submits it.
        rule.click("Сабти ном")
        // The profile editor button shows only when signed in, which logIn relies on too.
        rule.waitForText("Таҳрири профил")
        assertTrue(shows("Сино Раҳимов"))
        assertTrue(token() != null)

        logOutFromDrawer()
        rule.click("Профил")
        rule.waitForText("Ба профили худ ворид шавед")
        rule.logIn("sino", "sino1234", "Сино Раҳимов")
    }

    @Test
    fun wrongPasswordShowsTheBackendsError() {
        rule.launchApp()
        rule.click("Профил")
        rule.click("Воридшавӣ")
        rule.type("Юзерном ё почта", "manija")
        rule.type("Рамз", "nope-nope")
        rule.click("Ворид шудан")
        // The backend's error text is shown as is, and no session is stored.
        rule.waitForText("Логин ё рамз нодуруст аст")
        assertNull(token())
    }

    @Test
    fun forgotPasswordWithTheMailedCode() {
        rule.launchApp()
        rule.click("Профил")
        rule.click("Воридшавӣ")
        rule.click("Рамзро фаромӯш кардед?")
        rule.type("Юзерном ё почта", "farrukh")
        rule.click("Код фиристодан")
        rule.waitForText("Коди 5-рақама")
        rule.type("Код аз почта", TestBackend.codeFor("farrukh"))
        rule.type("Рамзи нав (ҳадди ақал 4 аломат)", "farrukh777")
        rule.type("Рамзи навро такрор кунед", "farrukh777")
        rule.click("Рамзи нав гузоштан")
        // Back on the login form, the sign that the reset went through.
        rule.waitForText("Рамзро фаромӯш кардед?")
        rule.type("Юзерном ё почта", "farrukh")
        rule.type("Рамз", "farrukh777")
        rule.click("Ворид шудан")
        rule.waitForText("Таҳрири профил")
        assertTrue(shows("Фаррух Раҳимов"))
    }

    @Test
    fun editProfileSavesNameAndRefusesTakenUsername() {
        rule.launchApp()
        rule.logIn("daler", "daler123", "Далер Назаров")
        rule.click("Таҳрири профил")
        // Another user's username, so the live check refuses it.
        rule.type("Юзерном", "farrukh")
        rule.waitForText("Ин юзерном банд аст")
        rule.click("Захира кардан")
        // Refused: the save's error joins the check's status under the same words.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Ин юзерном банд аст")).fetchSemanticsNodes().size == 2 }
        rule.type("Юзерном", "daler")
        rule.type("Ному насаб", "Далер Каримов")
        rule.click("Захира кардан")
        // Saved, the editor closes back to the profile tab.
        rule.waitForText("Почта ва рамз")
        assertTrue(shows("Далер Каримов"))
        assertEquals("Далер Каримов", server.users.values.first { it.username == "daler" }.fullName)
    }

    @Test
    fun avatarPickedInTheEditorIsSentAndServed() {
        // Created over HTTP before launch, so this test changes no seeded account.
        newUser("nigina", "nigina123", "Нигина Шарипова")
        val scenario = rule.launchApp()
        rule.logIn("nigina", "nigina123", "Нигина Шарипова")
        rule.click("Таҳрири профил")
        val photo = File(app.cacheDir, "face.png")
        // A 4×4 PNG, a real file the picker result can point at.
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", photo)
        rule.click("Иваз кардани акс")
        // The picker answers with the chosen file.
        scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            // Robolectric records the picker launch, and the test answers it with RESULT_OK and
            // the file's Uri.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        rule.waitForText("Нест кардани акс")
        // The profile's avatar is the stand-in's URL, which serves the image sent.
        val avatar = runBlocking { app.tokenStore.userFlow.first() }?.avatar.orEmpty()
        assertTrue(avatar, avatar.startsWith(System.getProperty(ApiClient.BASE_URL_PROPERTY) + "avatar.php?"))
        val served = URL(avatar).openConnection() as HttpURLConnection
        // Served as JPEG even though a PNG was picked.
        assertEquals("image/jpeg", served.contentType)
        assertTrue(served.inputStream.use { it.readBytes() }.isNotEmpty())
    }

    @Test
    fun emailAndPasswordChangeWithMailedCodes() {
        newUser("rustam", "rustam123", "Рустам Ҳасанов")
        rule.launchApp()
        rule.logIn("rustam", "rustam123", "Рустам Ҳасанов")
        rule.click("Почта ва рамз")
        // The page may load the account twice as the signed-in user is stored; a late answer would
        // replace the pending address, so both are let in first.
        rule.waitForRequests()
        rule.type("Почтаи электронӣ", "rustam@mail.tj")
        rule.click("Почта илова кардан")
        // The code must be mailed before codeFor reads the log.
        rule.waitForText("📨 Код ба rustam@mail.tj фиристода шуд. Онро ворид кунед:")
        rule.type("Код аз почта", TestBackend.codeFor("rustam"))
        rule.click("Тасдиқ")
        rule.waitForText("✅ rustam@mail.tj — тасдиқ шудааст")

        rule.click("Рамзро нав фиристодан")
        rule.waitForText("Рамзи нав (ҳадди ақал 4 аломат)")
        // codeFor takes the last logged code, so this gets the one mailed for this step, not the
        // email code.
        rule.type("Код аз почта", TestBackend.codeFor("rustam"))
        rule.type("Рамзи нав (ҳадди ақал 4 аломат)", "rustam999")
        rule.type("Рамзи навро такрор кунед", "rustam999")
        rule.click("Рамзро иваз кардан")
        rule.waitForText("Ба rustam@mail.tj коди 5-рақама фиристода мешавад.")
        assertEquals("rustam999", server.users.values.first { it.username == "rustam" }.password)
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
    fun deleteAccountWithPassword() {
        newUser("bahrom", "bahrom123", "Баҳром Олимов")
        rule.launchApp()
        rule.logIn("bahrom", "bahrom123", "Баҳром Олимов")
        rule.click("Почта ва рамз")
        rule.click("Нест кардани аккаунт")
        rule.type("Рамзи худро ворид кунед", "bahrom123")
        // onNode needs exactly one toggleable node on screen.
        rule.onNode(isToggleable()).performClick()
        rule.click("Нест кардан")
        rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); token() == null }
        assertTrue(server.users.values.none { it.username == "bahrom" })
    }

    @Test
    fun publicProfileByIdAndUsernameBlockAndBlockedList() {
        rule.launchApp()
        rule.logIn("manija", "manija123", "Манижа Саидова")
        val farrukh = server.users.values.first { it.username == "farrukh" }
        // A second activity whose content is replaced by UserProfileScreen alone, so a profile
        // opens by key without navigating.
        val scenario = androidx.test.core.app.ActivityScenario.launch(cc.cd.futbolizinda.MainActivity::class.java)
        // Both the numeric id and the "@username" key must load the same profile.
        for (key in listOf(farrukh.id.toString(), "@farrukh")) {
            scenario.onActivity { it.setContent { FutboliZindaTheme { UserProfileScreen(key, {}, {}, {}) } } }
            rule.waitForText("@farrukh")
            assertTrue(shows("Фаррух Раҳимов"))
        }
        rule.click("Блок кардан")
        rule.waitForText("Кушодани блок")
        val manija = server.users.values.first { it.username == "manija" }
        assertTrue(farrukh.id in manija.blocked)
        rule.click("Кушодани блок")
        rule.waitForText("Блок кардан")
        assertFalse(farrukh.id in manija.blocked)
        // Blocked again, so the blocked list below has an entry.
        rule.click("Блок кардан")
        rule.waitForText("Кушодани блок")
        // Closing it returns to the first activity, still on the profile tab after logIn.
        scenario.close()

        // The blocked list, from the profile tab, unblocks too.
        rule.click("Корбарони блокшуда")
        rule.waitForText("Фаррух Раҳимов")
        rule.click("Кушодан")
        // The empty-list message confirms the unblock.
        rule.waitForText("Шумо ягон корбарро блок накардаед")
        assertFalse(farrukh.id in manija.blocked)
    }

    @Test
    fun timeZonePickedIsKeptAndSentToTheAccount() {
        newUser("zarina", "zarina123", "Зарина Азизова")
        rule.launchApp()
        rule.logIn("zarina", "zarina123", "Зарина Азизова")
        // The row's label carries the current zone's short name, so it is built with
        // AppTime.shortName().
        rule.click("Минтақаи вақт · ${AppTime.shortName()}")
        rule.click("Тошкент")
        // The pick is set at once in memory, while the account update lands later, hence the wait.
        assertEquals("Asia/Tashkent", AppTime.pickedZone)
        rule.waitUntil(5_000) { server.users.values.first { it.username == "zarina" }.timezone == "Asia/Tashkent" }
        // Kept: a new start reads the same pick back.
        AppTime.init(app)
        assertEquals("Asia/Tashkent", AppTime.pickedZone)
        // Cleared so the pick doesn't carry into later tests.
        AppTime.setPicked(app, null)
    }

    @Test
    fun usernameCheckStatesAndSessionKeptAcrossRestart() {
        val scenario = rule.launchApp()
        rule.click("Профил")
        rule.click("Воридшавӣ")
        rule.click("Сабти ном")
        rule.type("Юзерном", "ab")
        rule.waitForIdle()
        // Two characters give neither a taken nor a free result.
        assertFalse(shows("Ин юзерном банд аст"))
        rule.type("Юзерном", "farrukh")
        rule.waitForText("Ин юзерном банд аст")
        rule.type("Юзерном", "9lives")
        // A leading digit breaks the username rule.
        rule.waitForText("Юзерном: 3–20 аломат, ҳарфи лотинӣ, рақам, _ ё . (аввал ҳарф)")
        rule.type("Юзерном", "@Lola")
        // The "@" is dropped and the name lowercased before the check.
        rule.waitForText("✓ @lola озод аст")
        scenario.close()

        rule.launchApp()
        rule.logIn("manija", "manija123", "Манижа Саидова")
        // Launched directly rather than through launchApp, which would clear the session, so the
        // token must survive the restart.
        androidx.test.core.app.ActivityScenario.launch(cc.cd.futbolizinda.MainActivity::class.java)
        rule.click("Профил")
        rule.waitForText("Манижа Саидова")
        assertTrue(token() != null)
    }
}
