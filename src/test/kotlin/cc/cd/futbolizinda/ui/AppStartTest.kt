/*
 * Drives MainActivity under Robolectric against the backend that BackendTest provides, and checks
 * how the app starts: the home screen filling from backend data, the optional and the forced
 * update dialogs, and a drawer theme choice that survives recreation. Every test starts through
 * launch, which writes app_version.json into the server's data directory before the activity
 * starts. The version check therefore reads that test's file. When no update is offered, the
 * install prompt has to be put off before the home screen can be used.
 */
package cc.cd.futbolizinda.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import cc.cd.futbolizinda.MainActivity
import cc.cd.futbolizinda.BackendTest
import cc.cd.futbolizinda.ui.theme.DarkPalette
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest : BackendTest() {

    /**
     * An empty compose rule sets no content of its own; it attaches to whatever Compose hierarchy
     * the ActivityScenario starts, so queries only work after launch.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The default JSON has an empty apk_url; the file is written before ActivityScenario.launch so
     * that the first version request already sees it.
     */
    private fun launch(version: String = """{"version_code": 5, "apk_url": ""}"""): ActivityScenario<MainActivity> {
        File(server.dataDir, "app_version.json").writeText(version)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Using onAllNodes with fetchSemanticsNodes yields an empty list while nothing matches, where
     * onNodeWithText would fail at once; waitUntil throws after 10 s.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Checks a single time without waiting, so negative assertions come only after a wait has let
     * the screen settle.
     */
    private fun shows(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** The install-permission prompt comes first; "not today" puts it off. */
    private fun putOffInstallPrompt() {
        waitForText("Имрӯз не")
        rule.onNodeWithText("Имрӯз не").performClick()
    }

    @Test
    fun startsToHomeFilledFromBackend() {
        launch()
        putOffInstallPrompt()
        waitForText("Зинда")
        // Each of the home screen's parts comes with its own request.
        rule.waitForRequests()
        // Both matchers are needed to pick out the vertically scrolling list; performScrollToNode
        // brings each item into view and fails if no child matches.
        val list = rule.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        list.performScrollToNode(hasText("Истиқлол"))
        list.performScrollToNode(hasText("Лигаи олии Тоҷикистон"))
        list.performScrollToNode(hasText("«Истиқлол» бо ҳисоби 2:1 «Хуҷанд»-ро мағлуб кард"))
        // The backend's version is this build's: no update is offered.
        assertTrue(!shows("Версияи нав дастрас аст!"))
    }

    @Test
    fun newerVersionShowsDialogOverHome() {
        // Version code 6 with force false gives the dialog that can be put off.
        launch("""{"version_code": 6, "version_name": "1.6.0", "force": false, "apk_url": "http://127.0.0.1:1/a.apk"}""")
        waitForText("Барои беҳтар кор кардани барнома версияи навро насб кунед.")
        assertTrue(shows("1.6.0"))
        rule.onNodeWithText("Баъд").performClick()
        rule.waitForIdle()
        assertTrue(!shows("Версияи нав дастрас аст!"))
        // Put off, it leaves the running app; no install prompt competes with an offered update.
        assertTrue(shows("Ҷустуҷӯ"))
        assertTrue(!shows("Имрӯз не"))
    }

    @Test
    fun forcedVersionBlocksTheApp() {
        // Version code 7 with force true gives the blocking dialog: neither the put-off button nor
        // the home search is reachable.
        launch("""{"version_code": 7, "version_name": "2.0.0", "force": true, "apk_url": "http://127.0.0.1:1/a.apk"}""")
        waitForText("Барои идомаи истифода версияи навро насб кунед.")
        assertTrue(!shows("Баъд"))
        assertTrue(!shows("Ҷустуҷӯ"))
    }

    private fun colorOf(text: String): Color {
        val results = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills results with the node's layout, and its input style holds the
        // colour the text is drawn in; the !! fails for a node that exposes no such action.
        rule.onNodeWithText(text).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(results)
        return results.first().layoutInput.style.color
    }

    @Test
    fun themeChosenInDrawerHoldsAfterRecreate() {
        val scenario = launch()
        putOffInstallPrompt()
        rule.openDrawer()
        rule.onNodeWithText("Торик").performScrollTo().performClick()
        // The active home item is drawn in the dark palette's primary colour.
        rule.waitUntil(5_000) { colorOf("Саҳифаи асосӣ") == DarkPalette.primary }
        // recreate destroys and rebuilds the activity, so the second check passes only if the
        // chosen theme outlives the activity instance.
        scenario.recreate()
        rule.waitUntil(5_000) { colorOf("Саҳифаи асосӣ") == DarkPalette.primary }
        // After recreation the home item must still navigate, ending on the screen that shows
        // search.
        rule.onNodeWithText("Саҳифаи асосӣ").performScrollTo().performClick()
        rule.onNodeWithText("Асосӣ").performClick()
        waitForText("Ҷустуҷӯ")
    }
}
