package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.AppTime
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Loads the app's main live board. Strategy: first try the aggregated live-today
 * payload and, when that fails, fall back to the live matches plus today's
 * scheduled fixtures.
 *
 * [extra] is a second batch of live competitions that stays hidden until
 * [toggleExtra] is called.
 */
class LiveViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private val _state = MutableStateFlow<ApiResult<LiveBoard>>(ApiResult.Loading)
    val state: StateFlow<ApiResult<LiveBoard>> = _state.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    private val _extra = MutableStateFlow(ExtraState())
    val extra: StateFlow<ExtraState> = _extra.asStateFlow()

    private var autoJob: Job? = null

    init {
        // Runs before the polling loop starts while state is still Loading, so this first load is
        // not silent.
        refresh()
        // Silently reload the board every 60 seconds.
        autoJob = viewModelScope.launch {
            while (isActive) {
                // Waiting first keeps the poll from repeating the initial refresh right away.
                delay(60_000)
                load(silent = true)
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            _refreshing.value = true
            // Once data is shown, a manual refresh keeps it on screen instead of flashing Loading.
            val wasReady = _state.value is ApiResult.Success
            load(silent = wasReady)
            // Keep an already-loaded second batch fresh too. Unopened second
            // batches stay untouched.
            if (_extra.value.loaded) loadExtra(forceVisible = _extra.value.visible)
            // Cleared only after both the board and the second batch have finished.
            _refreshing.value = false
        }
    }

    private suspend fun load(silent: Boolean) {
        if (!silent) _state.value = ApiResult.Loading

        // Aggregated source first, separate requests as backup only.
        when (val payload = repo.liveToday()) {
            is ApiResult.Success -> {
                _state.value = ApiResult.Success(
                    LiveBoard(
                        live = payload.data.live,
                        upcoming = payload.data.upcoming,
                    ),
                )
                // Skips the two fallback requests.
                return
            }
            is ApiResult.Error, is ApiResult.Loading -> Unit
        }
        val live = repo.liveMatches()
        val today = repo.matchesForDate(
            AppTime.today().format(DateTimeFormatter.ISO_LOCAL_DATE),
        )
        when {
            live is ApiResult.Success || today is ApiResult.Success -> {
                // A partial success still counts, and the failed half becomes an empty list.
                val liveList = (live as? ApiResult.Success)?.data.orEmpty()
                // Only fixtures not yet started are kept, so today's live or finished matches drop
                // out here.
                val upcoming = (today as? ApiResult.Success)?.data?.items
                    ?.filter { it.status == "SCHEDULED" || it.status == "TIMED" }
                    .orEmpty()
                _state.value = ApiResult.Success(LiveBoard(liveList, upcoming))
            }
            // Only a silent reload may hide a failure, because a visible load has already replaced
            // the board with Loading.
            silent && _state.value is ApiResult.Success -> Unit // keep last good data
            else -> {
                // Only the live request's error is surfaced. Otherwise a fixed message is used.
                _state.value =
                    live as? ApiResult.Error ?: ApiResult.Error("Маълумот бор нашуд")
            }
        }
    }

    /**
     * Shows or hides the second batch. The first call fetches it; after that
     * it's a pure show/hide on the cached data. No-op while a fetch is still
     * in flight.
     */
    fun toggleExtra() {
        val current = _extra.value
        // Prevents a second concurrent fetch.
        if (current.loading) return
        if (!current.loaded) {
            viewModelScope.launch { loadExtra(forceVisible = true) }
        } else {
            _extra.value = current.copy(visible = !current.visible)
        }
    }

    private suspend fun loadExtra(forceVisible: Boolean) {
        // The previous batch data stays while loading, and only the old error is cleared.
        _extra.value = _extra.value.copy(loading = true, error = null)
        when (val result = repo.liveExtra()) {
            is ApiResult.Success -> _extra.value = ExtraState(
                loaded = true,
                loading = false,
                // Background refreshes must not expand a closed second batch;
                // only toggleExtra is allowed to reveal it.
                visible = forceVisible,
                live = result.data.live,
                upcoming = result.data.upcoming,
            )
            is ApiResult.Error -> _extra.value =
                _extra.value.copy(loading = false, error = result.message)
            ApiResult.Loading -> Unit
        }
    }

    override fun onCleared() {
        autoJob?.cancel()
        super.onCleared()
    }
}
