package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cc.cd.futbolizinda.BuildConfig

/**
 * The About hero: logo, name, tagline and the build's version name.
 */
internal val AboutHeroItem: @Composable LazyItemScope.() -> Unit = {
    InfoHero(
        null,
        "Футболи Зинда",
        "Ҳаяҷони футбол, натиҷаҳои бозиҳо ва хабарҳои тоза — ҳама бо забони тоҷикӣ",
        "Версияи барнома: ${BuildConfig.VERSION_NAME}",
        showLogo = true,
    )
}
