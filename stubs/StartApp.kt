// The README's start: plays the launcher's part under Robolectric, the app's host here. It starts
// the stand-in backend (StubServer) on a free port, points the app at it, launches MainActivity,
// lets it settle, prints the texts the screen shows and, where the machine's graphics allow
// (-Drobolectric.graphicsMode=NATIVE on x86_64), saves a picture of the window as
// target/start.png. It is not a test.
package cc.cd.futbolizinda.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import cc.cd.futbolizinda.MainActivity
import cc.cd.futbolizinda.network.ApiClient
import java.io.File
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Lets the first requests come back and the screen settle.
        repeat(6) {
            Thread.sleep(500)
            rule.waitForIdle()
        }
        println("== Screen texts ==")
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { printTexts(it) }
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val file = File("target/start.png")
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            rule.runOnUiThread { view.draw(Canvas(bitmap)) }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== Picture: ${file.absolutePath} ==")
        }
    }

    companion object {
        /** Runs before the application is created, so its ApiClient takes this base URL. */
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            val port = StubServer(StubServer.defaultDataDir()).start()
            System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:$port/api/")
        }
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("[$it]") }
        node.children.forEach { printTexts(it) }
    }
}
