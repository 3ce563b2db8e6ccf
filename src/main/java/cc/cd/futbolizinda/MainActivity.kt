package cc.cd.futbolizinda

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import cc.cd.futbolizinda.push.PushRouter
import cc.cd.futbolizinda.ui.theme.FutboliZindaTheme

/** The launcher activity: the themed navigation host, and push taps and links handed to PushRouter. */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Screens apply their own insets (statusBarsPadding, WindowInsets(0)).
        enableEdgeToEdge()
        PushRouter.handle(intent)
        val tokenStore = (application as FutboliZindaApp).tokenStore
        setContent {
            val mode by tokenStore.themeModeFlow.collectAsState(initial = "system")
            FutboliZindaTheme(themeMode = mode) { MainActivityContent() }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        PushRouter.handle(intent)
    }
}
