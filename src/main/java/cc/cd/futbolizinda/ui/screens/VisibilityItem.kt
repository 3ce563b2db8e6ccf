/*
 * A lazy-list item that shows the section titled "3." with the Visibility icon, using
 * VisibilityContent as its body.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.runtime.Composable

internal val VisibilityItem: @Composable LazyItemScope.() -> Unit = {
    InfoSection(
        "3. Чӣ ба корбарони дигар намоён аст?",
        Icons.Default.Visibility,
        VisibilityContent
    )
}
