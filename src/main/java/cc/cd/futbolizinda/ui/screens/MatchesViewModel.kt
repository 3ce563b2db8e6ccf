/*
 * Holds the match list for one selected date and exposes it, a refresh flag and a separate set of
 * extra matches as state flows for the UI. The list is built by fetching the selected date and the
 * following day, then appending only the next-day kickoffs before hour 4. Changing the date
 * cancels running work, resets the extra section and reloads. A refresh reloads without switching
 * to Loading and refetches extra items if they were already loaded. Extra items are fetched on the
 * first toggle, and later toggles only flip their visibility.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.AppTime
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.Match
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MatchesViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {
    private val fmt = DateTimeFormatter.ISO_LOCAL_DATE

    private val _selectedDate = MutableStateFlow(AppTime.today())
    val selectedDate: StateFlow<LocalDate> = _selectedDate.asStateFlow()
    private val _state = MutableStateFlow<ApiResult<List<Match>>>(ApiResult.Loading)
    val state: StateFlow<ApiResult<List<Match>>> = _state.asStateFlow()
    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()
    private val _extra = MutableStateFlow(ExtraState())
    val extra: StateFlow<ExtraState> = _extra.asStateFlow()

    private var loadJob: Job? = null
    private var extraJob: Job? = null

    init { load() }

    fun setDate(date: LocalDate) {
        // Reselecting the current date does nothing, so it neither reloads nor clears extra items.
        if (date == _selectedDate.value) return
        _selectedDate.value = date
        // Extra items belong to the old date, so drop them, and a request for them, before loading
        // the new one.
        extraJob?.cancel()
        _extra.value = ExtraState()
        load()
    }

    fun shiftDay(delta: Long) {
        // A negative delta moves back, so -1 from the 10th selects the 9th.
        setDate(_selectedDate.value.plusDays(delta))
    }

    fun refresh() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _refreshing.value = true
            fetch(showLoading = false)
            // Extra items are refetched only if they were loaded before, and they keep their
            // current visibility.
            if (_extra.value.loaded) fetchExtra(_extra.value.visible)
            _refreshing.value = false
        }
    }

    private fun load() {
        // Cancel the previous load or refresh so a slower reply for an earlier date cannot overwrite
        // the list for the date now selected. A cancelled refresh does not end its spinner itself.
        loadJob?.cancel()
        _refreshing.value = false
        loadJob = viewModelScope.launch { fetch(showLoading = true) }
    }

    private suspend fun fetch(showLoading: Boolean) {
        if (showLoading) _state.value = ApiResult.Loading
        // The date is read once, so the main request and the next-day request both start from the
        // same day.
        val date = _selectedDate.value
        val main = repo.matchesForDate(date.format(fmt))
        // 取次日凌晨 4 点前开球的比赛补在后面；次日抓取失败就当没有。
        val extra = (repo.matchesForDate(date.plusDays(1).format(fmt)) as? ApiResult.Success)
            ?.data?.items?.filter { isEarlyMorning(it.utcDate) } ?: emptyList()
        // An error on the main date replaces the list even if next-day items were found.
        _state.value = when (main) {
            is ApiResult.Success -> ApiResult.Success(main.data.items + extra)
            is ApiResult.Error -> main
            ApiResult.Loading -> ApiResult.Loading
        }
    }

    fun toggleExtra() {
        val current = _extra.value
        // Taps are ignored while a fetch is running, so they cannot stack extra requests.
        if (current.loading) return
        if (current.loaded) {
            _extra.value = current.copy(visible = !current.visible)
        } else {
            extraJob = viewModelScope.launch { fetchExtra(show = true) }
        }
    }

    private suspend fun fetchExtra(show: Boolean) {
        // 立刻给用户"开始读了"的反馈，别让他对着安静的屏幕猜
        _extra.value = _extra.value.copy(loading = true, error = null)
        val date = _selectedDate.value.format(fmt)
        when (val r = repo.matchesExtra(date)) {
            is ApiResult.Success -> _extra.value = ExtraState(
                loading = false, loaded = true, visible = show, upcoming = r.data,
            )
            is ApiResult.Error -> _extra.value = _extra.value.copy(loading = false, error = r.message)
            ApiResult.Loading -> {}
        }
    }

}
