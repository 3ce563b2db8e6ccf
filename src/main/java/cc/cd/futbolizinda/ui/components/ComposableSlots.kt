/*
 * Holds fixed composable slot lambdas with a RowScope receiver: two top-bar extras that draw
 * nothing, and two retry-button labels that each render one hardcoded Text.
 */
package cc.cd.futbolizinda.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object AppChromeSlots {
    /**
     * Their empty bodies make these slots add no content.
     */
    internal val mainTopBarExtra: @Composable RowScope.() -> Unit = {}
    internal val subTopBarExtra: @Composable RowScope.() -> Unit = {}
}

object CommonSlots {
    internal val retryButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "\u0410\u0437 \u043d\u0430\u0432 \u043a\u04ef\u0448\u0438\u0448 \u043a\u0443\u043d")
    }
}

object StreamPlayerSlots {
    internal val retryButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "\u0410\u0437 \u043d\u0430\u0432 \u043a\u04ef\u0448\u0438\u0448 \u043a\u0443\u043d\u0435\u0434")
    }
}
