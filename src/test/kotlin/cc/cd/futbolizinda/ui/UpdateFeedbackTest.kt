package cc.cd.futbolizinda.ui

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.MainActivity
import cc.cd.futbolizinda.BackendTest
import cc.cd.futbolizinda.data.fzpBytes
import cc.cd.futbolizinda.data.longs
import cc.cd.futbolizinda.network.ApiClient
import java.io.File
import java.security.MessageDigest
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateFeedbackTest : BackendTest() {

    @get:Rule
    val rule = createEmptyComposeRule()

    companion object {
        private lateinit var noUpdate: String

        @JvmStatic
        @BeforeClass
        fun rememberNoUpdate() { noUpdate = File(server.dataDir, "app_version.json").readText() }
    }

    /** The apps that were offered an update; one left running would act on the next test's files. */
    private val offered = mutableListOf<ActivityScenario<MainActivity>>()

    /** An update offered by one test is not offered to the next. */
    @After
    fun noUpdateOffered() {
        File(server.dataDir, "app_version.json").writeText(noUpdate)
        offered.forEach { it.close() }
    }

    private val app get() = ApplicationProvider.getApplicationContext<FutboliZindaApp>()

    // ── Feedback, about, privacy ──────────────────────────────────────────

    private val guestCard =
        "Барои фиристодани хато, пешниҳод ё савол ба акаунти худ ворид шавед. Ҷавоби админ ба огоҳиҳои шумо меояд."
    /** The send button (its text is merged into it). */
    private val send = hasText("Фиристодан")

    private fun write(text: String) = rule.onNode(hasSetTextAction()).performTextReplacement(text)

    private fun openFeedback(login: String? = null, password: String = "", name: String = "") {
        rule.launchApp()
        // A logged-in user goes from the profile tab, where login leaves them; a guest by the drawer.
        if (login != null) rule.logIn(login, password, name) else rule.openDrawer()
        rule.click("Хабар диҳед")
    }

    @Test
    fun userSendsATicketAndSeesItWithTheSeededReply() {
        openFeedback("farrukh", "farrukh123", "Фаррух Раҳимов")
        rule.waitForText("Ташаккур! Хато ислоҳ шуд — барномаро навсозӣ кунед.")
        assertTrue(rule.shows("Ҷавоби админ"))
        rule.click("\uD83D\uDCA1 Пешниҳод")
        val message = "Лутфан ҷадвали голзанҳоро ба виҷет илова кунед."
        write(message)
        rule.click("Фиристодан")
        // Listed under the form; the cleared field no longer holds it.
        rule.waitFor(hasText(message) and SemanticsMatcher.keyNotDefined(SemanticsProperties.EditableText), "the sent ticket")
        assertTrue(server.mailLog.toList().any { it.endsWith("from @farrukh (idea): $message") })
    }

    @Test
    fun guestSeesTheLoginCard() {
        openFeedback()
        rule.waitForText(guestCard)
        assertFalse(rule.shows("Фиристодан"))
        rule.click("Ворид шудан")
        rule.waitForText("Юзерном ё почта")
    }

    @Test
    fun messageLengthIsBoundedAndATooShortOneIsNotSent() {
        openFeedback("daler", "daler123", "Далер Назаров")
        rule.waitFor(send, "the send button")
        // Four characters once trimmed: the button stays off.
        write("  abcd  ")
        rule.onNode(send).assertIsNotEnabled()
        write("abcde")
        rule.onNode(send).assertIsEnabled()
        write("x".repeat(2100))
        rule.waitForText("2000 / 2000")
        assertEquals(2000, rule.onNode(hasSetTextAction()).fetchSemanticsNode().config[SemanticsProperties.EditableText].text.length)
        assertTrue(server.mailLog.toList().none { "@daler" in it })
    }

    @Test
    fun aboutAndPrivacyLeadToFeedbackAndTheAccountPage() {
        rule.launchApp()
        rule.openDrawer()
        rule.click("Шиносоӣ бо барнома")
        rule.scrollTo("Савол, пешниҳод ё мушкил")
        rule.click("Савол, пешниҳод ё мушкил")
        rule.waitForText(guestCard)
        rule.pressBack()
        rule.pressBack()

        rule.openDrawer()
        rule.click("Махфияти маълумот")
        rule.waitForText("Махфияти маълумоти шумо")
        rule.scrollTo("Нест кардани ҳисоб")
        rule.click("Нест кардани ҳисоб")
        // The account page ("Почта ва рамз"), as a guest sees it.
        rule.waitForText("Барои ин саҳифа ба акаунт ворид шавед")
        rule.pressBack()
        rule.scrollTo("Дар барнома ё сайт")
        rule.click("Дар барнома ё сайт")
        rule.waitForText(guestCard)
    }

    // ── Install permission and updates ────────────────────────────────────

    @Test
    fun installPromptPutOffStaysAwayForThreeDays() {
        // Update.kt's PREFS and KEY_SNOOZE_UNTIL.
        val prefs = app.getSharedPreferences("fz_update_prefs", Context.MODE_PRIVATE)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val first = ActivityScenario.launch(MainActivity::class.java)
        rule.click("Имрӯз не")
        val threeDays = 3L * 24 * 60 * 60 * 1000
        val left = prefs.getLong("install_perm_snooze_until", 0) - System.currentTimeMillis()
        assertTrue("snoozed for $left ms", left in threeDays - 60_000..threeDays)
        first.close()

        val second = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForIdle()
        assertFalse(rule.shows("Имрӯз не"))
        second.close()

        // Three days later it asks again.
        prefs.edit().putLong("install_perm_snooze_until", System.currentTimeMillis() - 1).commit()
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("Имрӯз не")
    }

    private val newApk = ByteArray(300_000) { (it * 7 + it / 251).toByte() }

    private fun sha256(bytes: ByteArray) =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /** Offers version 6 with [fields] (app_version.json) and [files] in the data folder, and starts the app. */
    private fun offer(fields: Map<String, Any>, vararg files: Pair<String, ByteArray>) {
        for ((name, bytes) in files) File(server.dataDir, name).writeBytes(bytes)
        val json = (mapOf("version_code" to 6, "version_name" to "1.6.0", "force" to false) + fields).entries
            .joinToString(", ", "{", "}") { (k, v) -> "\"$k\": " + if (v is String) "\"$v\"" else "$v" }
        File(server.dataDir, "app_version.json").writeText(json)
        // FileProvider keeps the roots of the first test's data folder, and each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Allowed to install, so the installer opens straight away.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        offered += rule.launchApp()
        rule.waitForText("Версияи нав дастрас аст!")
    }

    /** Waits for the ready state and the installer the app starts; returns the file it installs. */
    private fun installed(): File {
        rule.waitUntil(30_000) { rule.shows("Зеркашӣ тамом шуд") || rule.shows("Кӯшиши такрорӣ") }
        assertTrue("the download failed", rule.shows("Зеркашӣ тамом шуд"))
        var intent: Intent? = null
        rule.waitUntil(10_000) {
            while (intent == null) {
                val next = shadowOf(app).nextStartedActivity ?: break
                if (next.action == Intent.ACTION_VIEW && next.type == "application/vnd.android.package-archive") intent = next
            }
            intent != null || rule.shows("Насбкунанда кушода нашуд", substring = true)
        }
        assertNotNull("no installer was started", intent)
        val uri = intent!!.data!!
        assertEquals("content", uri.scheme)
        assertEquals("cc.cd.futbolizinda.fileprovider", uri.authority)
        assertTrue(intent!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("futboli-zinda-6.apk", uri.lastPathSegment)
        return File(app.filesDir, "updates/futboli-zinda-6.apk")
    }

    @Test
    fun fullApkIsDownloadedCheckedAndHandedToTheInstaller() {
        offer(mapOf("apk_file" to "update.apk"), "update.apk" to newApk)
        rule.click("Борғирӣ → намоиш")
        assertArrayEquals(newApk, installed().readBytes())
    }

    @Test
    fun forcedUpdateTakesTheScreenAndCannotBePutOff() {
        offer(mapOf("apk_file" to "update.apk", "force" to true), "update.apk" to newApk)
        rule.waitForText("Барои идомаи истифода версияи навро насб кунед.")
        assertFalse(rule.shows("Баъд"))
        // The app behind it is not composed: no tabs, no drawer.
        assertFalse(rule.shows("Асосӣ"))
        assertTrue(rule.shows("Борғирӣ → намоиш"))
    }

    @Test
    fun apkWhoseShaDiffersIsRefused() {
        offer(mapOf("apk_file" to "update.apk", "apk_sha256" to "0".repeat(64)), "update.apk" to newApk)
        rule.click("Борғирӣ → намоиш")
        rule.waitForText("SHA мувофиқ нест. Интернетро санҷед ва аз нав кӯшиш кунед.")
        assertTrue(rule.shows("Кӯшиши такрорӣ"))
        assertFalse(File(app.filesDir, "updates/futboli-zinda-6.apk").exists())
    }

    /** The running app's own APK, the base a patch applies to: each byte one above the new one's. */
    private val oldApk = ByteArray(newApk.size) { (newApk[it] + 1).toByte() }

    /** Makes [oldApk] the running app's APK. */
    private fun installedApk() {
        val base = File(app.cacheDir, "base.apk").apply { writeBytes(oldApk) }
        app.applicationInfo.sourceDir = base.path
    }

    /** An FZP1 patch that turns [oldApk] into [target] (of its size): all of old, plus the differences. */
    private fun patchTo(target: ByteArray) = fzpBytes(
        target.size.toLong(), longs(target.size.toLong(), 0, 0),
        ByteArray(target.size) { (target[it] - oldApk[it]).toByte() }, ByteArray(0),
    )

    @Test
    fun patchIsDownloadedAppliedCheckedAndHandedToTheInstaller() {
        installedApk()
        // The full APK is gone from the stand-in: only the patch can give the new version.
        val gone = System.getProperty(ApiClient.BASE_URL_PROPERTY) + "update_file.php?name=gone.apk"
        offer(
            mapOf(
                "apk_url" to gone, "apk_size" to newApk.size, "apk_sha256" to sha256(newApk),
                "patch_file" to "update.fzp",
            ),
            "update.fzp" to patchTo(newApk),
        )
        rule.waitForText("(танҳо қисмҳои нав)", substring = true)
        rule.click("Борғирӣ → намоиш")
        assertArrayEquals(newApk, installed().readBytes())
    }

    @Test
    fun patchThatFailsItsCheckFallsBackToTheFullApk() {
        installedApk()
        val wrong = newApk.copyOf().also { it[0] = (it[0] + 1).toByte() }
        offer(mapOf("apk_file" to "update.apk", "patch_file" to "update.fzp"), "update.apk" to newApk, "update.fzp" to patchTo(wrong))
        rule.waitForText("(танҳо қисмҳои нав)", substring = true)
        rule.click("Борғирӣ → намоиш")
        assertArrayEquals(newApk, installed().readBytes())
    }

}
