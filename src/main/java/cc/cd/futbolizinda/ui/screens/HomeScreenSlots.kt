/*
 * Holds fixed Compose content as lambda values on a singleton object, so each lambda is created
 * once and the same instance is handed out on every use.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cc.cd.futbolizinda.ui.components.EmptyBox
import cc.cd.futbolizinda.ui.components.LoadingBox
import cc.cd.futbolizinda.ui.components.SectionHeader
import cc.cd.futbolizinda.ui.theme.PrimaryGreen

/**
 * Lambdas of [HomeScreen].
 */
object HomeScreenSlots {
    /**
     * Has no receiver, so it can be used outside a lazy list; the first box gets 12dp top padding
     * and the next two get 14dp each.
     */
    internal val loadingPlaceholder: @Composable () -> Unit = {
        Column {
            LoadingBox(Modifier.padding(top = 12.dp))
            LoadingBox(Modifier.padding(top = 14.dp))
            LoadingBox(Modifier.padding(top = 14.dp))
        }
    }

    /**
     * The LazyItemScope receiver lets this and the following values be passed directly as the
     * content of a lazy list item.
     */
    internal val songsHeaderItem: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(title = "Сурудҳо")
    }

    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingBox()
    }

    internal val noNewsItem: @Composable LazyItemScope.() -> Unit = {
        EmptyBox(message = "Ҳоло хабари нав дастрас нест")
    }

    /**
     * Adds 24dp of empty space, which fits as the last item of a list.
     */
    internal val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(24.dp))
    }

    /**
     * The RowScope receiver matches row-based slots such as a button's content.
     */
    internal val seeAllLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Ҳама", color = PrimaryGreen, fontWeight = FontWeight.Bold)
    }
}
