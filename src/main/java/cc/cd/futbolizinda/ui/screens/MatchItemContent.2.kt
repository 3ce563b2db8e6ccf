package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cc.cd.futbolizinda.network.dto.Match
import cc.cd.futbolizinda.ui.components.MatchRow

class MatchItemContent(
    private val items: List<Match>,
    private val onMatchClick: (String) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
            // The index must be within items, or this throws. The row click forwards only the
            // match id.
            val m = items[index]
            MatchRow(match = m, onClick = { onMatchClick(m.id) })
    }
}
