/*
 * Renders the head-to-head tab: invoking it inside a column passes the response's head-to-head
 * data and current match to H2hContent, forwarding match clicks unchanged.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import cc.cd.futbolizinda.network.dto.MatchDetailResponse

/**
 * H2H tab renderer.
 */
class H2hTabContent(
    private val data: MatchDetailResponse,
    private val onMatchClick: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        H2hContent(
            h2h = data.headToHead,
            currentMatch = data.match,
            onMatchClick = onMatchClick,
        )
    }
}
