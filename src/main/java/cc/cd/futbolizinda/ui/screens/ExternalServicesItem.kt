package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable

/** List item holding the "External services" info section. */
internal val ExternalServicesItem: @Composable LazyItemScope.() -> Unit = {
    InfoSection(
        "4. Хидматҳои беруна",
        Icons.Default.Share,
        ExternalServicesContent,
    )
}
