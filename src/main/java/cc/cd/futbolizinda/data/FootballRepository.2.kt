package cc.cd.futbolizinda.data

import cc.cd.futbolizinda.network.ApiService
import cc.cd.futbolizinda.network.dto.LeagueMatchesResponse
import cc.cd.futbolizinda.network.dto.LeagueStatsResponse
import cc.cd.futbolizinda.network.dto.LeaguesResponse
import cc.cd.futbolizinda.network.dto.ManagerDetail
import cc.cd.futbolizinda.network.dto.PlayerDetail
import cc.cd.futbolizinda.network.dto.ScorersResponse
import cc.cd.futbolizinda.network.dto.SearchResponse
import cc.cd.futbolizinda.network.dto.StandingsResponse
import cc.cd.futbolizinda.network.dto.TeamDetail
import cc.cd.futbolizinda.network.dto.VenueResponse
import cc.cd.futbolizinda.network.dto.WcSquadResponse
import cc.cd.futbolizinda.network.dto.WorldCupResponse

// Wraps the API service calls for venues, leagues, teams, players, managers,
// standings and searches, each result wrapped in an ApiResult by call.
class FootballRepository(private val api: ApiService) {

    // ── Venues ───────────────────────────────────────────────────────────────
    suspend fun venue(id: String): ApiResult<VenueResponse> = call { api.venue(id) }

    // ── Stats ────────────────────────────────────────────────────────────────
    suspend fun leagueStats(
        leagueId: String,
        stat: String,
        xi: String,
        round: Int?,
    ): ApiResult<LeagueStatsResponse> = call { api.leagueStats(leagueId, stat, xi, round) }

    // ── WorldCup ─────────────────────────────────────────────────────────────
    suspend fun worldCup(): ApiResult<WorldCupResponse> = call { api.worldCup() }

    suspend fun worldCupSquad(teamId: String): ApiResult<WcSquadResponse> =
        call { api.worldCupSquad(teamId) }

    // ── Ligalar ──────────────────────────────────────────────────────────────
    suspend fun leagues(): ApiResult<LeaguesResponse> = call { api.leagues() }

    suspend fun standings(leagueId: String): ApiResult<StandingsResponse> =
        call { api.standings(leagueId) }

    /**
     * Callers that omit limit request 20 scorers.
     */
    suspend fun scorers(leagueId: String, limit: Int = 20): ApiResult<ScorersResponse> =
        call { api.scorers(leagueId, limit) }

    /**
     * A null matchday is forwarded to the API unchanged.
     */
    suspend fun leagueMatches(leagueId: String, matchday: Int? = null): ApiResult<LeagueMatchesResponse> =
        call { api.leagueMatches(leagueId, matchday) }

    /**
     * The response envelope is unwrapped inside the call block, so callers get the team detail
     * itself as the ApiResult value rather than the wrapper.
     */
    suspend fun team(teamId: String): ApiResult<TeamDetail> =
        call { api.team(teamId).team }

    /**
     * As with team, only the nested player field is returned; other envelope fields are dropped.
     */
    suspend fun player(playerId: String): ApiResult<PlayerDetail> =
        call { api.player(playerId).player }

    /**
     * Only the nested manager field is returned; other envelope fields are dropped.
     */
    suspend fun manager(managerId: String): ApiResult<ManagerDetail> =
        call { api.manager(managerId).manager }

    suspend fun search(query: String): ApiResult<SearchResponse> =
        call { api.search(query) }
}
