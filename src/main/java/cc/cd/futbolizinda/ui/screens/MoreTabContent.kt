/*
 * Chooses the extra-tab body from the shared moreTab state on each invoke: index 0 shows the match
 * analysis with both team names, and any other value shows head-to-head from the response.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cc.cd.futbolizinda.network.dto.MatchAnalysis
import cc.cd.futbolizinda.network.dto.MatchDetailResponse

/**
 * Boshqalar tab renderer: 0 — tahlil, qolganlari — H2H.
 */
class MoreTabContent(
    private val analysis: MatchAnalysis,
    private val homeName: String,
    private val awayName: String,
    private val data: MatchDetailResponse,
    private val onMatchClick: (String) -> Unit,
    private val moreTab: MutableState<Int>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        when (moreTab.value) {
            // Takes a non-null analysis, so this renderer can only be built once an analysis
            // exists.
            0 -> MatchAnalysisContent(analysis, homeName, awayName)
            else -> H2hContent(data.headToHead, data.match, onMatchClick)
        }
    }
}
