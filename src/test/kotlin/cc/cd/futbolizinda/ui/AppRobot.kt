package cc.cd.futbolizinda.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import androidx.test.core.app.ApplicationProvider
import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.MainActivity
import cc.cd.futbolizinda.network.ApiClient
import okhttp3.OkHttpClient
import kotlinx.coroutines.runBlocking
import android.content.Intent
import android.os.Looper
import org.robolectric.Shadows.shadowOf

// Steps a user takes through the app, shared by the UI tests.

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = waitFor(hasText(text, substring), "\"$text\"")

/** Waits for a node, or fails with what the screen showed instead. */
fun ComposeTestRule.waitFor(matcher: SemanticsMatcher, what: String) = try {
    // Work that other threads hand to the main thread runs as the wait goes on.
    waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
} catch (e: ComposeTimeoutException) {
    val shown = onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { texts(it) }
    throw AssertionError("$what not shown; the screen shows: $shown", e)
}

private fun texts(node: SemanticsNode): List<String> =
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

fun ComposeTestRule.shows(text: String, substring: Boolean = false) =
    onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()

/** Waits until no node shows [text], as work from other threads lands. */
fun ComposeTestRule.waitForGone(text: String) =
    waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); !shows(text) }

/** Clicks the shown clickable node with this text (the drawer's items are composed off screen too). */
fun ComposeTestRule.click(text: String, substring: Boolean = false) {
    waitFor(hasText(text, substring) and hasClickAction(), "clickable \"$text\"")
    val all = onAllNodes(hasText(text, substring) and hasClickAction())
    val n = all.fetchSemanticsNodes().size
    val shown = (0 until n).map { all[it] }.firstOrNull { it.isDisplayed() }
    if (shown != null) {
        // Brought fully into view where it sits in a scrolling column.
        try { shown.performScrollTo() } catch (_: AssertionError) {}
        shown.performClick()
    } else {
        // Off screen (say, low in the drawer): its click action, as accessibility would.
        all[0].performSemanticsAction(SemanticsActions.OnClick)
    }
    waitForIdle()
}

/**
 * Waits until the app's HTTP client has had no call running for a while and the main thread has
 * taken every answer, so loads that a screen started together have all landed. The while covers
 * the hops between threads before a call is queued and after its answer.
 */
fun ComposeTestRule.waitForRequests() {
    val field = ApiClient::class.java.getDeclaredField("http").apply { isAccessible = true }
    val http = field.get(ApplicationProvider.getApplicationContext<FutboliZindaApp>().apiClient) as OkHttpClient
    waitForIdle()
    var quietSince = Long.MAX_VALUE
    waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        val now = System.currentTimeMillis()
        quietSince = if (http.dispatcher.runningCallsCount() > 0) Long.MAX_VALUE else minOf(quietSince, now)
        now - quietSince >= 300
    }
    shadowOf(Looper.getMainLooper()).idle()
    waitForIdle()
}

/** Opens the drawer with a swipe, as on the tab screens. */
fun ComposeTestRule.openDrawer() {
    onRoot().performTouchInput { swipeRight() }
    waitForIdle()
}

/** Scrolls the screen's vertical list until a node with [text] is composed. */
fun ComposeTestRule.scrollTo(text: String, substring: Boolean = false) {
    onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        .performScrollToNode(hasText(text, substring))
}

/** The system back button. */
fun ComposeTestRule.pressBack() {
    Espresso.pressBack()
    waitForIdle()
}

/** Clicks the clickable node described by [description] (an icon button). */
fun ComposeTestRule.clickDesc(description: String) {
    val node = hasContentDescription(description) and hasClickAction()
    waitFor(node, "button \"$description\"")
    onAllNodes(node)[0].performClick()
    waitForIdle()
}

/** Replaces the text of the field labelled [label]. */
fun ComposeTestRule.type(label: String, text: String) {
    val field = hasText(label) and hasSetTextAction()
    waitFor(field, "field \"$label\"")
    onNode(field).performTextReplacement(text)
}

/**
 * Starts the app as a guest, from the launcher or with [intent], and puts off the
 * install-permission prompt that comes first. The session store is one per process, so a session
 * of an earlier test is cleared first.
 */
fun ComposeTestRule.launchApp(intent: Intent? = null): ActivityScenario<MainActivity> {
    runBlocking { ApplicationProvider.getApplicationContext<FutboliZindaApp>().tokenStore.clearSession() }
    val scenario = if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)
    waitForIdle()
    // Put off once, it stays away for three days.
    if (shows("Имрӯз не")) click("Имрӯз не")
    return scenario
}

/** Logs in from the profile tab and waits for the profile to show [name]. */
fun ComposeTestRule.logIn(login: String, password: String, name: String) {
    click("Профил")
    click("Воридшавӣ")
    type("Юзерном ё почта", login)
    type("Рамз", password)
    click("Ворид шудан")
    waitForText("Таҳрири профил")
    waitForText(name)
}

/** A fresh account on the stand-in, so a test changes no one else's. */
fun newUser(username: String, password: String, name: String) {
    val base = System.getProperty(cc.cd.futbolizinda.network.ApiClient.BASE_URL_PROPERTY)
    val conn = java.net.URL(base + "auth/register.php").openConnection() as java.net.HttpURLConnection
    conn.requestMethod = "POST"
    conn.doOutput = true
    conn.setRequestProperty("Content-Type", "application/json")
    conn.outputStream.use { it.write("""{"full_name":"$name","username":"$username","password":"$password"}""".toByteArray()) }
    check(conn.responseCode == 200) { "register $username: ${conn.responseCode}" }
}
