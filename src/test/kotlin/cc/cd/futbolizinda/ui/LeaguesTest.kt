/*
 * Walks the league-related screens of the launched app: a league's table, scorers and matchdays, a
 * fixture that opens its match, stats with the best eleven, team, manager and player pages, a
 * world-cup squad, and search with found, empty and failing results. Navigation goes through the
 * rule's helpers. search() replaces the field's text, then advances the main looper so the delayed
 * request goes out without real waiting. The last test corrupts teams.json in the server's data
 * directory to force an error answer and restores the file in finally, so later tests read valid
 * data.
 */
package cc.cd.futbolizinda.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextReplacement
import cc.cd.futbolizinda.BackendTest
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LeaguesTest : BackendTest() {

    @get:Rule
    val rule = createEmptyComposeRule()

    /** Types into the search field and lets the pause before the request pass. */
    private fun search(text: String) {
        rule.onNode(hasSetTextAction()).performTextReplacement(text)
        // idleMainLooper moves the looper's clock 500 ms ahead and runs whatever falls due, which
        // lets the pause before the request pass at once.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
    }

    private fun openLeague() {
        rule.launchApp()
        rule.click("Лигаҳо")
        rule.click("Лигаи олии Тоҷикистон")
        rule.waitForText("Ҷадвал")
    }

    @Test
    fun leagueShowsStandingsScorersAndAnotherMatchday() {
        openLeague()
        rule.waitForText("Истиқлол")
        rule.waitForText("13")
        rule.click("Голзанҳо")
        rule.waitForText("Меҳроб Шарипов")
        rule.click("Бозиҳо")
        rule.waitForText("Даври 6")
        // The back button steps the matchday view from round 6 to round 5.
        rule.click("‹ Қаблӣ")
        rule.waitForText("Даври 5")
    }

    @Test
    fun aFixtureOfTheMatchdayOpensItsMatch() {
        openLeague()
        rule.click("Бозиҳо")
        rule.waitForText("Даври 6")
        rule.click("‹ Қаблӣ")
        rule.waitForText("Даври 5")
        // Истиқлол 2:0 Равшан, a fixture of league_matches.json only.
        rule.click("Равшан")
        rule.waitForText("2 : 0")
    }

    @Test
    fun statsCategoryAndBestEleven() {
        openLeague()
        rule.click("Омор")
        rule.waitForText("⭐ Беҳтарин 11-и мавсим")
        rule.waitForText("Меҳроб Шарипов")
        rule.scrollTo("🏆 Пешсафон")
    }

    @Test
    fun teamPlayerAndManagerOpenFromTheLists() {
        openLeague()
        rule.click("Истиқлол")
        rule.waitForText("Мураббӣ: ")
        rule.click("Алишер Ҳасанов")
        rule.waitForText("Мураббӣ")
        // Back returns from the manager page to the league page, whose lists hold the player.
        rule.pressBack()
        rule.scrollTo("Меҳроб Шарипов")
        rule.click("Меҳроб Шарипов")
        rule.waitForText("Профили бозигар")
        rule.waitForText("Меҳроб Шарипов")
    }

    @Test
    fun worldCupGroupOpensASquad() {
        rule.launchApp()
        rule.openDrawer()
        rule.click("Ҷоми ҷаҳон 2026")
        rule.waitForText("Мексика")
        rule.scrollTo("Ӯзбекистон")
        rule.click("Ӯзбекистон")
        rule.waitForText("Дарвозабонон")
        rule.waitForText("Ботир Эргашев", substring = true)
    }

    @Test
    fun searchFindsATeamAndAPlayerAndOpensThem() {
        rule.launchApp()
        rule.click("Ҷустуҷӯ")
        rule.waitForText("Барои ҷустуҷӯ чизе нависед")
        search("шарипов")
        rule.waitForText("Меҳроб Шарипов")
        rule.click("Меҳроб Шарипов")
        rule.waitForText("Профили бозигар")
        rule.pressBack()
        // After pressBack the search screen is shown again, and its field takes the new query.
        search("хуҷанд")
        rule.waitForText("Дастаҳо")
        rule.click("Хуҷанд")
        rule.waitForText("Мураббӣ: ")
    }

    @Test
    fun searchListsVideosAndOpensOne() {
        rule.launchApp()
        rule.click("Ҷустуҷӯ")
        // Only two videos' titles hold this word.
        search("наҷот")
        rule.click("Беҳтарин наҷотҳои моҳи феврал")
        rule.waitForText("Дарвозабонҳои Лигаи олӣ дар беҳтарин лаҳзаҳояшон.")
    }

    @Test
    fun searchWithNoResultAndAnError() {
        rule.launchApp()
        rule.click("Ҷустуҷӯ")
        search("ззззз")
        rule.waitForText("Ҳеҷ чиз ёфт нашуд")
        val teams = File(server.dataDir, "teams.json")
        val saved = teams.readText()
        // A lone brace is not valid JSON, so the backend's teams answer fails.
        teams.writeText("{")
        try {
            search("истиқлол")
            // The error text names the broken file, and no teams section is shown beside it.
            rule.waitForText("teams.json", substring = true)
            assertFalse(rule.shows("Дастаҳо"))
        } finally {
            // Restored in finally even when an assertion fails, so the corrupt file never reaches
            // another test.
            teams.writeText(saved)
        }
    }
}
