/*
 * Picks the main-tab body from the shared mainTab state on each invoke, so it redraws when the tab
 * changes; it only reads mainTab and never writes it.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cc.cd.futbolizinda.network.dto.MatchDetailResponse

/**
 * Asosiy tab renderer: 0 — hodisalar, 1 — statistika, qolganlari — tarkiblar.
 */
class MainTabContent(
    private val data: MatchDetailResponse,
    private val onPlayerClick: (String) -> Unit,
    private val onManagerClick: (String) -> Unit,
    private val mainTab: MutableState<Int>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Any index other than 0 or 1, negatives included, shows the lineups pitch; for example, 2
        // and 7 both land there.
        when (mainTab.value) {
            0 -> EventsContent(data)
            1 -> StatsContent(data.statistics)
            else -> LineupsPitchTab(data, onPlayerClick, onManagerClick, true)
        }
    }
}
