package cc.cd.futbolizinda.ui

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import cc.cd.futbolizinda.MainActivity
import cc.cd.futbolizinda.TestBackend
import cc.cd.futbolizinda.stubs.StubServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    companion object {
        private lateinit var server: StubServer

        @JvmStatic
        @BeforeClass
        fun backend() { server = TestBackend.start() }

        @JvmStatic
        @AfterClass
        fun stopBackend() = server.stop()
    }

    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun startsToHomeFilledFromBackend() {
        // The install-permission prompt comes first; "not today" puts it off.
        waitForText("Имрӯз не")
        rule.onNodeWithText("Имрӯз не").performClick()
        waitForText("Зинда")
        val list = rule.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        list.performScrollToNode(hasText("Истиқлол"))
        list.performScrollToNode(hasText("Лигаи олии Тоҷикистон"))
        list.performScrollToNode(hasText("«Истиқлол» бо ҳисоби 2:1 «Хуҷанд»-ро мағлуб кард"))
    }
}
