package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.AppTime
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.Match
import cc.cd.futbolizinda.network.dto.MatchesResponse

import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MyTeamsViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {
    private val _games = MutableStateFlow<List<Match>>(emptyList())
    val games: StateFlow<List<Match>> = _games.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private var loadedFor: Set<String>? = null
    private var loadJob: Job? = null

    /**
     * Loads today's and tomorrow's matches from both the main and the extra
     * feed, keeping those where the home or away team id is in [ids].
     * Results are de-duplicated by match id and sorted by kick-off time.
     */
    fun load(ids: Set<String>, force: Boolean = false) {
        // The set is compared by content, so an equal set of ids skips reloading; force bypasses
        // the check.
        if (!force && ids == loadedFor) return
        // This is recorded before the request starts, so repeat calls during an in-flight load
        // return early.
        loadedFor = ids
        // A load for the previous set is cancelled, so its late answer cannot replace this one.
        loadJob?.cancel()
        // An empty set clears the list without any request.
        if (ids.isEmpty()) {
            _games.value = emptyList()
            _loading.value = false
            return
        }
        loadJob = viewModelScope.launch {
            _loading.value = true
            val from = AppTime.today()
            val dates = listOf(from, from.plusDays(1)).map { it.toString() }
            // Two dates times two feeds gives four parallel requests; a non-Success result counts
            // as no matches.
            val perDate = dates.flatMap { d ->
                listOf(
                    async {
                        (repo.matchesForDate(d) as? ApiResult.Success<MatchesResponse>)
                            ?.data?.items ?: emptyList()
                    },
                    async {
                        (repo.matchesExtra(d) as? ApiResult.Success<List<Match>>)
                            ?.data ?: emptyList()
                    },
                )
            }
            val all = perDate.flatMap { it.await() }
            val mine = all.filter { g ->
                val h = g.homeTeam?.id
                val a = g.awayTeam?.id
                (h != null && h in ids) || (a != null && a in ids)
            }
            // A match may arrive from both feeds, and distinctBy keeps the first copy. A missing
            // utcDate sorts first.
            _games.value = mine.distinctBy { it.id }.sortedBy { it.utcDate.orEmpty() }
            _loading.value = false
        }
    }
}
