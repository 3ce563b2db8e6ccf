package cc.cd.futbolizinda.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.TestBackend
import cc.cd.futbolizinda.data.AppTime
import cc.cd.futbolizinda.stubs.StubServer
import cc.cd.futbolizinda.ui.screens.UserProfileScreen
import cc.cd.futbolizinda.ui.theme.FutboliZindaTheme
import androidx.activity.compose.setContent
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    companion object {
        private lateinit var server: StubServer

        @JvmStatic
        @BeforeClass
        fun backend() { server = TestBackend.start() }

        @JvmStatic
        @AfterClass
        fun stopBackend() = server.stop()
    }

    private val app get() = ApplicationProvider.getApplicationContext<FutboliZindaApp>()
    private fun shows(text: String) = rule.shows(text)
    private fun token() = runBlocking { app.tokenStore.currentToken() }

    private fun logOutFromDrawer() {
        rule.click("Асосӣ")
        rule.openDrawer()
        rule.click("Баромадан")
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
        rule.waitForText("✓ @sino озод аст")
        rule.type("Рамз", "sino1234")
        rule.type("Рамзро такрор кунед", "sino1234")
        rule.click("Сабти ном")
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
        rule.waitForText("Логин ё рамз нодуруст аст")
        assertNull(token())
    }

    @Test
    fun forgotPasswordWithTheMailedCode() {
        rule.launchApp()
        rule.click("Профил")
        rule.click("Воридшавӣ")
        rule.click("Рамзро фаромӯш кардед?")
        rule.type("Юзерном ё почта", "manija")
        rule.click("Код фиристодан")
        rule.waitForText("Коди 5-рақама")
        rule.type("Код аз почта", TestBackend.codeFor("manija"))
        rule.type("Рамзи нав (ҳадди ақал 4 аломат)", "manija777")
        rule.type("Рамзи навро такрор кунед", "manija777")
        rule.click("Рамзи нав гузоштан")
        rule.waitForText("Рамзро фаромӯш кардед?")
        rule.type("Юзерном ё почта", "manija")
        rule.type("Рамз", "manija777")
        rule.click("Ворид шудан")
        rule.waitForText("Манижа", substring = true)
    }

    @Test
    fun editProfileSavesNameAndRefusesTakenUsername() {
        rule.launchApp()
        rule.logIn("daler", "daler123", "Далер Назаров")
        rule.click("Таҳрири профил")
        rule.type("Юзерном", "farrukh")
        rule.waitForText("Ин юзерном банд аст")
        rule.click("Захира кардан")
        rule.waitForText("Ин юзерном банд аст")
        rule.type("Юзерном", "daler")
        rule.type("Ному насаб", "Далер Каримов")
        rule.click("Захира кардан")
        // Saved, the editor closes back to the profile tab.
        rule.waitForText("Почта ва рамз")
        assertTrue(shows("Далер Каримов"))
        assertEquals("Далер Каримов", server.users.values.first { it.username == "daler" }.fullName)
    }
}
