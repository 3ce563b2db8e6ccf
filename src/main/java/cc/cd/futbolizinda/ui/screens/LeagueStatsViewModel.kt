/*
 * Loads one statistics table for a league, chosen by a stat key (initially "scorers") and an
 * optional round. Setting the league, the stat or the round each leads into reload, which cancels
 * the previous job and queries the repository with the current selection. A table already on
 * screen is kept while a chip change loads.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.LeagueStatsResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LeagueStatsViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private var leagueId: String? = null
    private var loadJob: Job? = null

    private val _stat = MutableStateFlow("scorers")
    val stat: StateFlow<String> = _stat.asStateFlow()

    private val _round = MutableStateFlow<Int?>(null)
    val round: StateFlow<Int?> = _round.asStateFlow()

    private val _state = MutableStateFlow<ApiResult<LeagueStatsResponse>>(ApiResult.Loading)
    val state: StateFlow<ApiResult<LeagueStatsResponse>> = _state.asStateFlow()

    fun ensureLoaded(id: String) {
        // The stat and round selection survive a change of league id.
        if (leagueId == id) return
        leagueId = id
        reload()
    }

    fun selectStat(key: String) {
        if (_stat.value == key) return
        _stat.value = key
        // keepVisible lets the current table stay on screen instead of flashing Loading while the
        // new stat loads.
        reload(keepVisible = true)
    }

    fun selectRound(r: Int?) {
        if (_round.value == r) return
        _round.value = r
        reload(keepVisible = true)
    }

    fun reload(keepVisible: Boolean = false) {
        // Before ensureLoaded sets a league, reload does nothing.
        val id = leagueId ?: return
        // Only the newest chip's request may write, so a slower earlier one is cancelled.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Loading is shown on a plain reload, or whenever no successful table is currently
            // visible.
            if (!keepVisible || _state.value !is ApiResult.Success) {
                _state.value = ApiResult.Loading
            }
            val selectedRound = _round.value
            // A null round asks for "season", for example round 7 gives period "round" with round
            // 7.
            val period = if (selectedRound == null) "season" else "round"
            val res = repo.leagueStats(id, _stat.value, period, selectedRound)
            // An error replaces the state only when no table is showing, so a failed chip change
            // leaves the previous table visible.
            if (res is ApiResult.Success || _state.value !is ApiResult.Success) {
                _state.value = res
            }
        }
    }
}
