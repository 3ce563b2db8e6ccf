package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object ComposableSingletonsInfoScreensKt {
    /**
     * The version text is a literal and must be edited by hand on each release.
     */
    internal val lambda_1: @Composable LazyItemScope.() -> Unit = {
        InfoHero(
            null,
            "Футболи Зинда",
            "Ҳаяҷони футбол, натиҷаҳои бозиҳо ва хабарҳои тоза — ҳама бо забони тоҷикӣ",
            "Версияи барнома: 1.5.0",
            startExpanded = true
        )
    }
}
