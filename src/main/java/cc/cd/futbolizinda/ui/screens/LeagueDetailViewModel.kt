/*
 * Holds the data for one league's detail screen: a selected tab and three separate StateFlows for
 * standings, scorers and fixtures, each starting as Loading. ensureLoaded starts all three
 * requests for a new league id, after which loadFixtures can be called again with a matchday to
 * refresh only the fixtures. Each loader cancels its own tab's previous job before launching, so
 * the three requests run independently of each other.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.LeagueMatchesResponse
import cc.cd.futbolizinda.network.dto.ScorersResponse
import cc.cd.futbolizinda.network.dto.StandingsResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LeagueDetailViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private val _tab = MutableStateFlow(LeagueTab.STANDINGS)
    val tab: StateFlow<LeagueTab> = _tab.asStateFlow()

    private val _standings = MutableStateFlow<ApiResult<StandingsResponse>>(ApiResult.Loading)
    val standings: StateFlow<ApiResult<StandingsResponse>> = _standings.asStateFlow()

    private val _scorers = MutableStateFlow<ApiResult<ScorersResponse>>(ApiResult.Loading)
    val scorers: StateFlow<ApiResult<ScorersResponse>> = _scorers.asStateFlow()

    private val _fixtures = MutableStateFlow<ApiResult<LeagueMatchesResponse>>(ApiResult.Loading)
    val fixtures: StateFlow<ApiResult<LeagueMatchesResponse>> = _fixtures.asStateFlow()

    private var loadedLeagueId: String? = null

    // Each tab's running request; a newer one for the tab cancels it, so a late answer for an
    // earlier league or matchday cannot replace the current one.
    private var standingsJob: Job? = null
    private var scorersJob: Job? = null
    private var fixturesJob: Job? = null

    /** Carga de golpe las 3 pestañas de la liga.
     *  Idempotente: pedir la misma liga no recarga. */
    fun ensureLoaded(leagueId: String) {
        // loadedLeagueId is set before any request finishes, so repeating the same id while
        // loading, after success or after an error returns here, and only a different id reloads
        // all three tabs.
        if (loadedLeagueId == leagueId) return
        loadedLeagueId = leagueId
        loadStandings(leagueId)
        loadScorers(leagueId)
        // Fixtures start with a null matchday; the screen can later ask for a specific one through
        // loadFixtures.
        loadFixtures(leagueId, null)
    }

    /**
     * Switching tabs makes no request, because ensureLoaded has already started all three.
     */
    fun selectTab(t: LeagueTab) { _tab.value = t }

    private fun loadStandings(leagueId: String) {
        standingsJob?.cancel()
        standingsJob = viewModelScope.launch {
            // Resetting to Loading first makes a reload show progress rather than the previous
            // league's table until the new answer arrives.
            _standings.value = ApiResult.Loading
            _standings.value = repo.standings(leagueId)
        }
    }

    private fun loadScorers(leagueId: String) {
        scorersJob?.cancel()
        scorersJob = viewModelScope.launch {
            _scorers.value = ApiResult.Loading
            _scorers.value = repo.scorers(leagueId)
        }
    }

    /**
     * This leaves loadedLeagueId alone, so loadFixtures(id, 5) replaces only the fixtures with
     * matchday 5, and standings and scorers keep their values.
     */
    fun loadFixtures(leagueId: String, matchday: Int?) {
        fixturesJob?.cancel()
        fixturesJob = viewModelScope.launch {
            _fixtures.value = ApiResult.Loading
            _fixtures.value = repo.leagueMatches(leagueId, matchday)
        }
    }
}
