package cc.cd.futbolizinda.ui.screens

import kotlinx.coroutines.delay

/**
 * 45 soniyalik silent refresh tsikli: har 45 sekundda jim yangilanish chaqiriladi.
 */
class SilentRefreshLoop(
    private val viewModel: MatchDetailViewModel,
    private val matchId: String,
) {
    suspend fun run() {
        while (true) {
            // The delay comes first, so the first refresh runs 45 s after start.
            delay(45_000)
            viewModel.silentRefresh(matchId)
        }
    }
}
