package cc.cd.futbolizinda.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsAppChromeKt {
    /**
     * Empty row content that draws nothing.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {}
    internal val lambda_2: @Composable RowScope.() -> Unit = {}
}

object ComposableSingletonsCommonKt {
    /**
     * Each object keeps one shared row-content lambda that shows fixed text.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text(text = "\u0410\u0437 \u043d\u0430\u0432 \u043a\u04ef\u0448\u0438\u0448 \u043a\u0443\u043d")
    }
}

object ComposableSingletonsStreamPlayerKt {
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text(text = "\u0410\u0437 \u043d\u0430\u0432 \u043a\u04ef\u0448\u0438\u0448 \u043a\u0443\u043d\u0435\u0434")
    }
}
