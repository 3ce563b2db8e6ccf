/*
 * Holds quiz leaderboards cached by period, plus a loading flag, as read-only StateFlows for the
 * UI. load fetches a period through the repository unless it is already cached, cancelling any
 * request still running.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.QuizTop
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class QuizTopViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    /**
     * Each success replaces the whole map with a copy that adds or overwrites one period key, so
     * collectors receive a new value.
     */
    private val _data = MutableStateFlow<Map<String, QuizTop>>(emptyMap())
    val data: StateFlow<Map<String, QuizTop>> = _data.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private var loadJob: Job? = null

    fun load(period: String, force: Boolean = false) {
        // For example, after a successful load("week"), a later load("week") returns here at once,
        // while load("week", force = true) fetches again.
        if (!force && _data.value.containsKey(period)) return
        // One request at a time, so an earlier period's answer cannot end the newer one's spinner.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _loading.value = true
            // A failed result leaves the map unchanged, so any earlier data for this period stays
            // on screen.
            when (val r = repo.quizTop(period)) {
                is ApiResult.Success -> _data.value = _data.value + (period to r.data)
                else -> { /* keep cached */ }
            }
            // If a newer load cancels this job while it is waiting in quizTop, this line is not
            // reached, and the newer job sets the flag instead.
            _loading.value = false
        }
    }
}
