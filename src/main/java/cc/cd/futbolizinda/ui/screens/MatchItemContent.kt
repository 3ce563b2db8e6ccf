/*
 * Renders one match card in a lazy list: it looks up the Match at the given index and shows it as
 * a padded MatchRow whose click calls back with that match.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cc.cd.futbolizinda.network.dto.Match
import cc.cd.futbolizinda.ui.components.MatchRow

// Same pattern for LazyColumn match cards.
class MatchItemContent(
    private val items: List<Match>,
    private val onMatchClick: (Match) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val match = items[index]
        // The click lambda is remembered on both the match and the callback, so it is rebuilt only
        // when either of them changes.
        val onClick = remember(match, onMatchClick) { { onMatchClick(match) } }
        MatchRow(
            match = match,
            onClick = onClick,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 3.dp),
        )
    }
}
