/*
 * Robolectric tests of the daily quiz: a logged-in user plays a whole day's quiz to its
 * leaderboard, and a guest is asked to log in. The questions and their right keys are read from
 * quiz.json in the server's data folder. answer uses them to find the question on screen by its
 * text and to tap the right option or a wrong one. After two answered questions, the rest are left
 * to time out by advancing the compose rule's main clock.
 */
package cc.cd.futbolizinda.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performSemanticsAction
import cc.cd.futbolizinda.BackendTest
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuizTest : BackendTest() {

    @get:Rule
    val rule = createEmptyComposeRule()

    /** The questions of the stand-in's data, by their text: (right key, options). */
    private val questions: Map<String, Pair<String, Map<String, String>>> by lazy {
        // Each entry maps the question text to its answer key and a map from option key to option
        // text. A question without an answer or options fails on !!, and a repeated question text
        // keeps its last entry.
        Json.parseToJsonElement(File(server.dataDir, "quiz.json").readText()).jsonArray.associate { q ->
            val o = q.jsonObject
            o["question"]!!.jsonPrimitive.content to Pair(
                o["answer"]!!.jsonPrimitive.content,
                (o["options"] as JsonObject).mapValues { it.value.jsonPrimitive.content },
            )
        }
    }

    /** Answers the question on screen, right or wrong. */
    private fun answer(right: Boolean) {
        // A question is up once its options take taps (the reveal card shows them too).
        fun playing() = questions.entries.firstOrNull { (text, qa) ->
            rule.shows(text) && rule.onAllNodes(hasText("A. ${qa.second["a"]}") and hasClickAction()).fetchSemanticsNodes().isNotEmpty()
        }
        rule.waitUntil(10_000) { playing() != null }
        val (key, options) = playing()!!.value
        // A wrong pick is the first option key that differs from the right one.
        val pick = if (right) key else options.keys.first { it != key }
        // Options show as the upper-cased key, a dot and the text, so key "a" is shown as "A. "
        // plus its text. The first clickable match gets OnClick directly.
        rule.onAllNodes(hasText("${pick.uppercase()}. ${options[pick]}") and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
    }

    @Test
    fun dailyQuizPlayedToTheEndWithTheLeaderboard() {
        // This test uses an account of its own, created for it alone.
        newUser("quizzer", "quizzer1", "Сорбон Квиз")
        rule.launchApp()
        rule.logIn("quizzer", "quizzer1", "Сорбон Квиз")
        rule.openDrawer()
        rule.click("Викторинаи рӯзона")
        rule.click("▶ Оғоз кардан")
        answer(right = true)
        rule.waitForText("💡", substring = true)
        rule.click("Саволи навбатӣ ▶")
        answer(right = false)
        rule.waitForText("💡", substring = true)
        rule.click("Саволи навбатӣ ▶")
        // The rest run out of time: a timeout counts as wrong.
        repeat(40) {
            if (!rule.shows("🏁 Викторинаи имрӯз анҷом ёфт")) {
                // 21 000 ms of the compose clock runs past a question's timer without any real
                // waiting.
                rule.mainClock.advanceTimeBy(21_000)
                // A running answer keeps the quiz busy: each time-out lands before the next one.
                rule.waitForRequests()
                // After a timed-out last question a results button may show, and tapping it leads
                // to the finish screen.
                if (rule.shows("🏁 Натиҷа")) rule.click("🏁 Натиҷа")
            }
        }
        rule.waitForText("🏁 Викторинаи имрӯз анҷом ёфт")
        // 1/10 means one right answer out of ten: the wrong pick and every timeout score nothing.
        rule.waitForText("1/10")
        rule.click("🏆 ТОП")
        rule.waitForText("Сорбон Квиз")
    }

    @Test
    fun guestIsAskedToLogIn() {
        rule.launchApp()
        rule.openDrawer()
        rule.click("Викторинаи рӯзона")
        rule.waitForText("🔒 Барои иштирок ворид шавед")
    }
}
