package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** Shows the load error, or a "no videos found" message when there is none. */
internal fun VideoErrorItem(
    error: androidx.compose.runtime.State<String?>,
): @Composable LazyItemScope.() -> Unit = {
    cc.cd.futbolizinda.ui.components.EmptyBox(
        error.value ?: "Ягон видео ёфт нашуд",
        androidx.compose.ui.Modifier.padding(top = 20.dp)
    )
}
