/*
 * Places a share button in a header row; tapping it sets showShare to true, and nothing here sets
 * it back to false.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cc.cd.futbolizinda.ui.components.HeaderAction

/**
 * Share/mubodila action: bosilganda `showShare` yoqiladi.
 */
class ShareHeaderAction(
    private val showShare: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        HeaderAction(
            icon = Icons.Filled.Share,
            description = "Мубодила",
            onClick = { showShare.value = true },
        )
    }
}
