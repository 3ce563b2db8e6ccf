package cc.cd.futbolizinda.ui

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import cc.cd.futbolizinda.BackendTest
import java.net.URL
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CommentsTest : BackendTest() {

    @get:Rule
    val rule = createEmptyComposeRule()

    private fun openArticle(login: String? = null, password: String = "", name: String = "") {
        rule.launchApp()
        if (login != null) rule.logIn(login, password, name)
        rule.openDrawer()
        rule.click("Хабарҳо")
        rule.click("«Истиқлол» бо ҳисоби 2:1 «Хуҷанд»-ро мағлуб кард")
        rule.waitForText("Интизори намоиши пурраи голҳо ҳастам.")
    }

    private fun write(text: String) = rule.onNode(hasSetTextAction()).performTextReplacement(text)

    /** The stand-in's list of news 105's comments, as a guest reads it. */
    private fun listed(sort: String = "new") =
        URL(System.getProperty(cc.cd.futbolizinda.network.ApiClient.BASE_URL_PROPERTY) + "comments.php?type=news&id=105&offset=0&limit=50&sort=$sort").readText()

    @Test
    fun guestIsAskedToLogInAndTheNextPageLoads() {
        openArticle()
        rule.waitForText("Барои навистани шарҳ ва лайк/дизлайк ворид шавед")
        // 13 top-level comments, 10 a page: the button under the list loads the rest.
        rule.onNode(hasText("Шарҳҳои бештар", substring = true)).performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForText("Табрик ба «Истиқлол»! Бозии хуб буд.")
    }

    @Test
    fun postReplySortVoteAndDelete() {
        openArticle("manija", "manija123", "Манижа Саидова")
        // Too short: not sent.
        write(" a ")
        rule.onNode(hasContentDescription("Фиристодан")).assertIsNotEnabled()
        write("Шарҳи нави ман дар бораи бозӣ")
        rule.clickDesc("Фиристодан")
        rule.waitForText("Шарҳи нави ман дар бораи бозӣ")

        rule.onAllNodes(hasText("Ҷавоб"))[1].performScrollTo().performClick()
        rule.waitForText("Ҷавоб ба", substring = true)
        write("Ҷавоби ман")
        rule.clickDesc("Фиристодан")
        rule.waitForText("Ҷавоби ман")
        assertTrue("Ҷавоби ман" in listed())

        // Each order is loaded anew, and each load lands before the next step: a late one would
        // leave another comment's delete icon first. Her oldest comment is on the first page of
        // the best only.
        val oldest = "Табрик ба «Истиқлол»! Бозии хуб буд."
        rule.click("БЕҲТАРИН")
        rule.waitForText(oldest)
        rule.click("НАВ")
        rule.waitForGone(oldest)

        // Deleting her own comment: the delete icon is only on her own rows.
        rule.clickDesc("Нест кардан")
        rule.click("Ҳазф")
        rule.waitUntil(5_000) { "Ҷавоби ман" !in listed() || "Шарҳи нави ман" !in listed() }
    }

    @Test
    fun votesAreCounted() {
        openArticle("daler", "daler123", "Далер Назаров")
        // manija's newest comment is the first row; with no votes yet its chips show no number,
        // and its thumb up is the first of them.
        val likes = { Regex("\"likes\":(\\d+)").findAll(listed()).sumOf { it.groupValues[1].toInt() } }
        val before = likes()
        val chip = hasText("") and hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.EditableText)
        rule.onAllNodes(chip)[0].performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(5_000) { likes() == before + 1 }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
    fun reportAndBlockAnAuthor() {
        openArticle("farrukh", "farrukh123", "Фаррух Раҳимов")
        rule.onAllNodes(hasContentDescription("Бештар") and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        rule.click("🚩 Ёзиб юбориш")
        rule.waitForText("Ба админ шикоят кардан")
        rule.click("Фиристодан")
        // A running report keeps the block button disabled: its answer lands first.
        rule.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowToast.getTextOfLatestToast() == "Шикоят қабул шуд. Ташаккур! 🙏"
        }
        rule.onAllNodes(hasContentDescription("Бештар") and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        rule.click("🚫 Блоклаш")
        rule.click("Блок кардан")
        rule.waitForGone("Интизори намоиши пурраи голҳо ҳастам.")
    }
}
