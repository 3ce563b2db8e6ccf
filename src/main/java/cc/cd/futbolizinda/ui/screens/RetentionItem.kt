package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable

/** List item holding the "Retention and protection" info section. */
internal val RetentionItem: @Composable LazyItemScope.() -> Unit = {
    InfoSection(
        "5. Мӯҳлати нигоҳдорӣ ва ҳифз",
        Icons.Default.Lock,
        RetentionContent,
    )
}
