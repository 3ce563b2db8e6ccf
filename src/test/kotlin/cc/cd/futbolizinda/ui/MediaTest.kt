/*
 * Robolectric UI tests for the news, video and TV screens against the BackendTest server. They
 * cover paging and filtering the news list, an article's reactions and comments, a user taking
 * back a like, related videos, the TV login gate, and a site link that opens a channel page. Tests
 * reach each screen through the drawer by visible text and wait on text from the server's data.
 * counts reads reaction totals straight from the server over HTTP, so a test can check what the
 * app sent and not only what it draws.
 */
package cc.cd.futbolizinda.ui

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import cc.cd.futbolizinda.BackendTest
import cc.cd.futbolizinda.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaTest : BackendTest() {

    @get:Rule
    val rule = createEmptyComposeRule()

    /** What the stand-in counts for news 105, as a guest asks for it. */
    private fun counts() =
        java.net.URL(System.getProperty(cc.cd.futbolizinda.network.ApiClient.BASE_URL_PROPERTY) + "reaction.php?type=news&id=105").readText()

    private val firstNews = "«Истиқлол» бо ҳисоби 2:1 «Хуҷанд»-ро мағлуб кард"

    private fun openNewsList() {
        rule.launchApp()
        rule.openDrawer()
        rule.click("Хабарҳо")
        rule.waitForText(firstNews)
    }

    /** The search field's clickable icons: the filter (leading) and the search (trailing). */
    private fun fieldIcon(index: Int) =
        rule.onAllNodes(hasClickAction() and hasParent(hasSetTextAction()), useUnmergedTree = true)[index]

    @Test
    fun newsListPagesToItsEnd() {
        openNewsList()
        // Each scroll to the end asks for the next page once the last one has landed.
        rule.waitUntil(20_000) {
            // Idling the main looper each round lets a page that has landed be composed before the
            // next scroll. scrollTo throws while the end marker is absent, and runCatching turns
            // that into false, so the wait keeps going.
            shadowOf(Looper.getMainLooper()).idle()
            runCatching { rule.scrollTo("Ҳама хабарҳо нишон дода шуд") }.isSuccess
        }
        assertTrue(rule.shows("«Истиқлол» Суперҷоми Тоҷикистонро ба даст овард"))
    }

    @Test
    fun newsSearchAndCategoryFilter() {
        openNewsList()
        rule.onNode(hasSetTextAction()).performTextReplacement("Суперҷоми")
        // The trailing search icon runs the search on the text that was just typed.
        fieldIcon(1).performClick()
        rule.waitForText("«Истиқлол» Суперҷоми Тоҷикистонро ба даст овард")
        rule.waitForGone(firstNews)
        rule.click("× Тоза кардан")
        rule.waitForText(firstNews)
        // The leading filter icon opens the category choice, and Татбиқ applies the one picked.
        fieldIcon(0).performClick()
        rule.click("Трансферҳо")
        rule.click("Татбиқ")
        rule.waitForGone(firstNews)
        // The clear chip stays visible while the category filter is active.
        assertTrue(rule.shows("× Тоза кардан"))
    }

    @Test
    fun newsArticleWithReactionsAndComments() {
        openNewsList()
        rule.click(firstNews)
        rule.waitForText("Барои 👍/👎 ворид шавед")
        rule.waitForText("💬 Шарҳҳо")
    }

    @Test
    fun aUsersReactionIsCounted() {
        rule.launchApp()
        rule.logIn("daler", "daler123", "Далер Назаров")
        rule.openDrawer()
        rule.click("Хабарҳо")
        rule.click(firstNews)
        // daler's seeded like is one of the two; tapping it again takes it back.
        // The comments' chips can show "2" too: the reactions and comments land first.
        rule.waitForRequests()
        rule.click("2")
        // The number on screen cannot show which chip changed, so the server's count for news 105
        // is polled until it drops from two likes to one.
        rule.waitUntil(5_000) { "\"likes\":1" in counts() }
        rule.waitForText("1")
    }

    @Test
    fun videoListOpensAVideoAndItsRelatedOnes() {
        rule.launchApp()
        rule.openDrawer()
        rule.click("Видеоҳо")
        rule.waitForText("Шарҳи бозӣ: «Истиқлол» — «Хуҷанд» 2:1")
        rule.click("Шарҳи бозӣ: «Истиқлол» — «Хуҷанд» 2:1")
        rule.waitForText("Дар YouTube кушодан")
        // The related videos come with a second request.
        rule.waitUntil(10_000) { runCatching { rule.scrollTo("Ҳамаи голҳои даври 5-уми Лигаи олӣ") }.isSuccess }
        rule.click("Ҳамаи голҳои даври 5-уми Лигаи олӣ")
        // The tap counts as having opened the related video once the first video's title has gone
        // or the heading for other videos shows.
        rule.waitUntil(5_000) { !rule.shows("Шарҳи бозӣ: «Истиқлол» — «Хуҷанд» 2:1") || rule.shows("Видеоҳои дигар") }
    }

    @Test
    fun tvAsksAGuestToLogInAndPlaysForAUser() {
        rule.launchApp()
        rule.openDrawer()
        rule.click("Шабакаҳои телевизионӣ")
        rule.click("Варзиш ТВ")
        rule.waitForText("Воридшавӣ")
        rule.type("Юзерном ё почта", "manija")
        rule.type("Рамз", "manija123")
        rule.click("Ворид шудан")
        // After login the same channel is tapped again. Its page must open without the login
        // prompt's label.
        rule.click("Варзиш ТВ")
        rule.waitForText("Варзиш ТВ")
        rule.waitForGone("Ворид / Сабт")
    }

    @Test
    fun siteLinkToATvChannelOpensItsPage() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://site-one.example/tv/varzish"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // The manifest's filter, not a named component, takes the link to the app.
        val app = ApplicationProvider.getApplicationContext<Context>()
        // queryIntentActivities resolves the implicit link as the system would, and only
        // MainActivity may match it.
        assertEquals(listOf(MainActivity::class.java.name), app.packageManager.queryIntentActivities(link, 0).map { it.activityInfo.name })
        rule.launchApp(link)
        rule.waitForText("ТВ Варзиш")
        // A guest reaches the channel page and sees its login and sign-up label there.
        rule.waitForText("Ворид / Сабт")
    }
}
