/*
 * Holds the match-detail screen's state as flows. refresh shows Loading and reloads the details,
 * ensureLoaded calls refresh only for a new id, and silentRefresh replaces the details without
 * showing Loading. Analysis is fetched only after a successful detail load, and a failed analysis
 * fetch leaves its previous value. The refreshing flag keeps silentRefresh calls from overlapping,
 * and lastUpdated records the time of its last success.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.MatchAnalysisResponse
import cc.cd.futbolizinda.network.dto.MatchDetailResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MatchDetailViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    /**
     * Holds the id last passed to ensureLoaded; refresh and silentRefresh never change it.
     */
    private var loadedId: String? = null

    private val _state = MutableStateFlow<ApiResult<MatchDetailResponse>>(ApiResult.Loading)
    val state: StateFlow<ApiResult<MatchDetailResponse>> = _state.asStateFlow()

    private val _analysis = MutableStateFlow<MatchAnalysisResponse?>(null)
    val analysis: StateFlow<MatchAnalysisResponse?> = _analysis.asStateFlow()

    /**
     * Background yangilanish flagi. True paytida yangi silentRefresh
     * chaqiruvi o'tkazib yuboriladi.
     */
    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    /**
     * Har muvaffaqiyatli jim yangilanishdan keyin ms timestamp;
     * `0` bo'lsa hali jim yangilanish bo'lmagan.
     */
    private val _lastUpdated = MutableStateFlow(0L)
    val lastUpdated: StateFlow<Long> = _lastUpdated.asStateFlow()

    fun refresh(matchId: String) {
        viewModelScope.launch {
            _state.value = ApiResult.Loading
            // Cleared before the fetch so analysis from an earlier load is not shown beside the
            // new details.
            _analysis.value = null
            val result = repo.matchDetail(matchId)
            _state.value = result
            if (result is ApiResult.Success) {
                loadAnalysis(matchId)
            }
        }
    }

    fun ensureLoaded(matchId: String) {
        if (loadedId == matchId) return
        loadedId = matchId
        refresh(matchId)
    }

    private fun loadAnalysis(matchId: String) {
        viewModelScope.launch {
            val result = repo.matchAnalysis(matchId)
            if (result is ApiResult.Success) {
                _analysis.value = result.data
            }
        }
    }

    /**
     * Loading holatiga o'tmasdan jim yangilanish.
     *
     * Re-entry guard: agar oldingi refresh hali yakunlanmagan bo'lsa, yangisi
     * o'tkazib yuboriladi.
     *
     * Xato holati: jim. Avvalgi natija state'da qoladi.
     */
    fun silentRefresh(matchId: String) {
        // Only silentRefresh checks this flag; refresh runs even while a silent refresh is in
        // flight.
        if (_refreshing.value) return
        viewModelScope.launch {
            _refreshing.value = true
            val result = repo.matchDetail(matchId)
            if (result is ApiResult.Success) {
                _state.value = result
                _lastUpdated.value = System.currentTimeMillis()
                loadAnalysis(matchId)
            }
            // Reset on both success and failure, but before the analysis launched above finishes,
            // so analysis can still change after refreshing turns false.
            _refreshing.value = false
        }
    }
}
