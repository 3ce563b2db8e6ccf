package cc.cd.futbolizinda.data

import cc.cd.futbolizinda.network.ApiService
import cc.cd.futbolizinda.network.appJson
import cc.cd.futbolizinda.network.dto.ApiErrorBody
import cc.cd.futbolizinda.network.dto.AppVersionResponse
import cc.cd.futbolizinda.network.dto.Match
import cc.cd.futbolizinda.network.dto.MatchAnalysisResponse
import cc.cd.futbolizinda.network.dto.MatchDetailResponse
import cc.cd.futbolizinda.network.dto.MatchesResponse
import cc.cd.futbolizinda.network.dto.RefereeResponse
import cc.cd.futbolizinda.network.dto.TvStreamResponse
import cc.cd.futbolizinda.network.dto.LiveTodayResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

// Wraps the API calls in a common result handler and turns HTTP errors into readable messages.
class FootballRepository(
    private val api: ApiService,
    private val tokenStore: TokenStore,
) {

    /**
     * Runs both the request and any error-body read on the IO dispatcher, so callers may call from
     * the main thread. Specific network exceptions are caught before the generic Exception, which
     * would otherwise match them first.
     */
    private suspend fun <T> call(block: suspend () -> T): ApiResult<T> = withContext(Dispatchers.IO) {
        try {
            ApiResult.Ok(block())
        } catch (e: HttpException) {
            // Keeps the HTTP status so callers can branch on it, such as 401, alongside the text.
            ApiResult.Err(extractErrorMessage(e), code = e.code())
        } catch (e: java.net.UnknownHostException) {
            ApiResult.Err("Пайвасткунии шабака нест")
        } catch (e: java.net.SocketTimeoutException) {
            ApiResult.Err("Вақти пайвастшавӣ гузашт")
        } catch (e: javax.net.ssl.SSLHandshakeException) {
            ApiResult.Err("Хатто SSL: пайвасти бехатар нест")
        } catch (e: Exception) {
            ApiResult.Err(e.message ?: "Номаълум хато")
        }
    }

    private fun extractErrorMessage(e: HttpException): String {
        // Backend возвращает {"error": "..."} — пробуем вытащить, иначе — дефолт по коду.
        val raw = e.response()?.errorBody()?.string()
        // The error body is read once above. A null or blank body skips parsing and goes straight
        // to the status-code message.
        if (!raw.isNullOrBlank()) {
            try {
                val parsed = appJson.decodeFromString(ApiErrorBody.serializer(), raw)
                // A body that parses but has a blank error field also falls through to the
                // status-code message.
                if (parsed.error.isNotBlank()) return parsed.error
            } catch (ignored: Exception) {
                // Unparseable body: fall back to the message for the status code.
            }
        }
        // Unlisted codes show the number, e.g. 500 gives "Хатогии сервер (500)".
        return when (e.code()) {
            401 -> "Воридшавӣ лозим аст"
            404 -> "Маълумот ёфт нашуд"
            422 -> "Маълумоти воридшуда нодуруст аст"
            429 -> "Хеле зиёд кӯшиш кардед — каме сабр кунед"
            503 -> "Хидмат ҳоло муваққатан дастрас нест"
            else -> "Хатогии сервер (${e.code()})"
        }
    }

    // === matches ===

    suspend fun liveMatches(): ApiResult<List<Match>> =
        call { api.liveMatches().items }

    suspend fun matchesForDate(date: String): ApiResult<MatchesResponse> =
        call { api.matchesForDate(date) }

    suspend fun liveToday(): ApiResult<LiveTodayResponse> =
        call { api.liveToday() }

    suspend fun liveExtra(): ApiResult<LiveTodayResponse> =
        call { api.liveExtra() }

    suspend fun matchesExtra(date: String): ApiResult<List<Match>> =
        call { api.matchesExtra(date).items }

    suspend fun appVersion(sha: String? = null): ApiResult<AppVersionResponse> =
        call { api.appVersion(sha) }

    suspend fun tvStream(slug: String): ApiResult<TvStreamResponse> =
        call { api.tvStream(slug) }

    suspend fun matchDetail(matchId: String): ApiResult<MatchDetailResponse> =
        call { api.matchDetail(matchId) }

    suspend fun matchAnalysis(matchId: String): ApiResult<MatchAnalysisResponse> =
        call { api.matchAnalysis(matchId) }

    suspend fun referee(id: String): ApiResult<RefereeResponse> =
        call { api.referee(id) }

}
