/*
 * Gives the app one suspend method per backend endpoint, each running its ApiService request
 * through call, which moves the work to the IO dispatcher and returns ApiResult.Success or
 * ApiResult.Error. For HTTP failures, extractErrorMessage takes the message from the server's
 * error body, or falls back to a fixed text for the status code; DNS, timeout and TLS failures get
 * fixed messages of their own. Many methods unwrap one field of the response, such as items, user,
 * team or item, so callers get just that value. Methods that change the signed-in user also write
 * to tokenStore: login and register save token and user, the profile, avatar, account and refresh
 * calls update the stored user, and logout and deleteAccount clear the session. Multipart parts
 * and hand-built JSON bodies are made inside the call block, so a failure while building them also
 * ends up as ApiResult.Error.
 */
package cc.cd.futbolizinda.data

import cc.cd.futbolizinda.network.ApiService
import cc.cd.futbolizinda.network.appJson
import cc.cd.futbolizinda.network.dto.AccountRequest
import cc.cd.futbolizinda.network.dto.ActionRequest
import cc.cd.futbolizinda.network.dto.ApiErrorBody
import cc.cd.futbolizinda.network.dto.AppVersionResponse
import cc.cd.futbolizinda.network.dto.AuthResponse
import cc.cd.futbolizinda.network.dto.BlockRequest
import cc.cd.futbolizinda.network.dto.ChatDeleteRequest
import cc.cd.futbolizinda.network.dto.ChatReactRequest
import cc.cd.futbolizinda.network.dto.ChatReactResponse
import cc.cd.futbolizinda.network.dto.ChatResponse
import cc.cd.futbolizinda.network.dto.ChatSendResponse
import cc.cd.futbolizinda.network.dto.ChatTextRequest
import cc.cd.futbolizinda.network.dto.CommentAddRequest
import cc.cd.futbolizinda.network.dto.CommentAddResponse
import cc.cd.futbolizinda.network.dto.CommentIdRequest
import cc.cd.futbolizinda.network.dto.CommentUser
import cc.cd.futbolizinda.network.dto.CommentVoteRequest
import cc.cd.futbolizinda.network.dto.CommentVoteResponse
import cc.cd.futbolizinda.network.dto.CommentsResponse
import cc.cd.futbolizinda.network.dto.DuelList
import cc.cd.futbolizinda.network.dto.DuelListResponse
import cc.cd.futbolizinda.network.dto.DuelPlayRequest
import cc.cd.futbolizinda.network.dto.DuelsActionRequest
import cc.cd.futbolizinda.network.dto.FavTeamRef
import cc.cd.futbolizinda.network.dto.FeedbackRequest
import cc.cd.futbolizinda.network.dto.ForgotRequest
import cc.cd.futbolizinda.network.dto.LeagueMatchesResponse
import cc.cd.futbolizinda.network.dto.LeagueStatsResponse
import cc.cd.futbolizinda.network.dto.LeaguesResponse
import cc.cd.futbolizinda.network.dto.LiveTodayResponse
import cc.cd.futbolizinda.network.dto.LoginRequest
import cc.cd.futbolizinda.network.dto.ManagerDetail
import cc.cd.futbolizinda.network.dto.Match
import cc.cd.futbolizinda.network.dto.MatchAnalysisResponse
import cc.cd.futbolizinda.network.dto.MatchDetailResponse
import cc.cd.futbolizinda.network.dto.MatchesResponse
import cc.cd.futbolizinda.network.dto.MessageResponse
import cc.cd.futbolizinda.network.dto.NotificationsResponse
import cc.cd.futbolizinda.network.dto.PlayerDetail
import cc.cd.futbolizinda.network.dto.PredictionRequest
import cc.cd.futbolizinda.network.dto.PredictionResponse
import cc.cd.futbolizinda.network.dto.ProfileUpdateRequest
import cc.cd.futbolizinda.network.dto.PublicUserResponse
import cc.cd.futbolizinda.network.dto.QuizActionRequest
import cc.cd.futbolizinda.network.dto.QuizResponse
import cc.cd.futbolizinda.network.dto.QuizTop
import cc.cd.futbolizinda.network.dto.ReactionRequest
import cc.cd.futbolizinda.network.dto.ReactionResponse
import cc.cd.futbolizinda.network.dto.RefereeResponse
import cc.cd.futbolizinda.network.dto.RegisterRequest
import cc.cd.futbolizinda.network.dto.ReportRequest
import cc.cd.futbolizinda.network.dto.ReportResponse
import cc.cd.futbolizinda.network.dto.ScorersResponse
import cc.cd.futbolizinda.network.dto.SearchResponse
import cc.cd.futbolizinda.network.dto.StandingsResponse
import cc.cd.futbolizinda.network.dto.TeamDetail
import cc.cd.futbolizinda.network.dto.TeamSearchItem
import cc.cd.futbolizinda.network.dto.TimezoneRequest
import cc.cd.futbolizinda.network.dto.TvStreamResponse
import cc.cd.futbolizinda.network.dto.UnreadResponse
import cc.cd.futbolizinda.network.dto.UserDto
import cc.cd.futbolizinda.network.dto.UsernameCheckResponse
import cc.cd.futbolizinda.network.dto.VenueResponse
import cc.cd.futbolizinda.network.dto.WcSquadResponse
import cc.cd.futbolizinda.network.dto.WorldCupResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

// Wraps the API calls in a common result handler and turns HTTP errors into readable messages.
class FootballRepository(
    internal val api: ApiService,
    private val tokenStore: TokenStore,
) {

    /**
     * Runs block on Dispatchers.IO, so every public method can be called from the main thread. The
     * catch clauses go from specific to general, and the final Exception clause catches whatever
     * the earlier ones did not.
     */
    private suspend fun <T> call(block: suspend () -> T): ApiResult<T> = withContext(Dispatchers.IO) {
        try {
            // Whatever block returns becomes the Success data, including null from methods that
            // unwrap a nullable field such as team or user.
            ApiResult.Success(block())
        } catch (e: HttpException) {
            // The HTTP status is kept in code, so callers can react to a status like 401 without
            // parsing the message text.
            ApiResult.Error(extractErrorMessage(e), code = e.code())
        } catch (e: java.net.UnknownHostException) {
            // UnknownHostException means the host name could not be resolved, which is how a
            // missing network usually shows up, so a fixed connectivity message is used instead of
            // the exception text.
            ApiResult.Error("Пайвасткунии шабака нест")
        } catch (e: java.net.SocketTimeoutException) {
            ApiResult.Error("Вақти пайвастшавӣ гузашт")
        } catch (e: javax.net.ssl.SSLHandshakeException) {
            ApiResult.Error("Хатто SSL: пайвасти бехатар нест")
        } catch (e: Exception) {
            // Any other failure uses the exception's own message, or a fixed fallback when that
            // message is null. This covers other IOExceptions and errors raised while decoding the
            // response.
            ApiResult.Error(e.message ?: "Номаълум хато")
        }
    }

    /**
     * Being internal, it can also be used elsewhere in the module for an HttpException caught
     * outside call. Reading errorBody().string() consumes the OkHttp body, so each exception's
     * body can be read this way only once.
     */
    internal fun extractErrorMessage(e: HttpException): String {
        // Backend возвращает {"error": "..."} — пробуем вытащить, иначе — дефолт по коду.
        val raw = e.response()?.errorBody()?.string()
        // An empty or whitespace-only body skips parsing and goes straight to the status-code
        // table.
        if (!raw.isNullOrBlank()) {
            try {
                // Decoding uses the shared appJson configuration, so its settings decide whether
                // extra fields in the error body are accepted.
                val parsed = appJson.decodeFromString(ApiErrorBody.serializer(), raw)
                // A body that parses but carries a blank error, for example {"error": ""}, also
                // falls through to the status table.
                if (parsed.error.isNotBlank()) return parsed.error
            } catch (ignored: Exception) {
                // Unparseable body: fall back to the message for the status code.
            }
        }
        // Worked example: a 500 response with an HTML body fails to parse, and 500 is not listed,
        // so the else branch returns the generic text with "(500)" appended.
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

    // Wraps the API service calls for venues, leagues, teams, players, managers,
    // standings and searches, each result wrapped in an ApiResult by call.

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
     * limit defaults to 20 when the caller leaves it out, and the value is passed to the API as
     * is.
     */
    suspend fun scorers(leagueId: String, limit: Int = 20): ApiResult<ScorersResponse> =
        call { api.scorers(leagueId, limit) }

    /**
     * matchday stays null unless the caller picks one, and null is handed to api.leagueMatches
     * unchanged.
     */
    suspend fun leagueMatches(leagueId: String, matchday: Int? = null): ApiResult<LeagueMatchesResponse> =
        call { api.leagueMatches(leagueId, matchday) }

    /**
     * Only the team field is returned, so Success can carry null when the response has no team.
     * Callers must handle Success(null) apart from Error. player and manager follow the same
     * pattern.
     */
    suspend fun team(teamId: String): ApiResult<TeamDetail?> =
        call { api.team(teamId).team }

    suspend fun player(playerId: String): ApiResult<PlayerDetail?> =
        call { api.player(playerId).player }

    suspend fun manager(managerId: String): ApiResult<ManagerDetail?> =
        call { api.manager(managerId).manager }

    suspend fun search(query: String): ApiResult<SearchResponse> =
        call { api.search(query) }


    /**
     * Paging uses offset and limit, and the defaults fetch the first 10 entries. The return type
     * is inferred from api.news, so it follows any change to that signature. videos works the same
     * way.
     */
    suspend fun news(offset: Int = 0, limit: Int = 10, query: String? = null, category: String? = null) =
        call { api.news(offset, limit, query, category) }

    /**
     * Unwraps item, so the Success data is only the single news entry. videoDetail does the same.
     */
    suspend fun newsDetail(slug: String) =
        call { api.newsDetail(slug).item }

    suspend fun videos(offset: Int = 0, limit: Int = 10, query: String? = null, category: String? = null) =
        call { api.videos(offset, limit, query, category) }

    suspend fun videoDetail(slug: String) =
        call { api.videoDetail(slug).item }

    /**
     * categories, banners and tvChannels return only the items list. tvChannelsInfo is the variant
     * that keeps the whole response.
     */
    suspend fun categories() = call { api.categories().items }

    suspend fun banners() = call { api.banners().items }

    suspend fun tvChannels() = call { api.tvChannels().items }

    /** Returns the full TvChannelsResponse instead of only its items. */
    suspend fun tvChannelsInfo() = call { api.tvChannels() }

    /**
     * The session is written to tokenStore before returning, so a caller that sees Success can
     * read the stored session at once, as long as the response carried credentials. The result
     * itself is returned unchanged.
     */
    suspend fun register(fullName: String, username: String, password: String, email: String? = null): ApiResult<AuthResponse> {
        val r = call { api.register(RegisterRequest(fullName, username, password, email)) }
        persistIfSuccess(r)
        return r
    }

    /** Requests a password-reset code for the given login. */
    suspend fun forgotSend(login: String) = call { api.forgot(ForgotRequest("send", login)) }

    // Wraps the backend API for account, timezone and feedback calls.

    suspend fun forgotReset(login: String, code: String, password: String) =
        call { api.forgot(ForgotRequest("reset", login, code, password)) }

    /**
     * Returns the whole account response, and unlike accountAction it does not touch tokenStore.
     */
    suspend fun account() = call { api.account() }
    /**
     * accountAction is one endpoint whose operation is chosen by the action string. On Success, a
     * user in the response replaces the stored user. A Success without a user, or an Error, leaves
     * the stored user as it was.
     */
    suspend fun accountAction(action: String, email: String? = null, code: String? = null, password: String? = null) =
        call { api.accountAction(AccountRequest(action, email, code, password)) }
            .also { res ->
                if (res is ApiResult.Success) res.data?.user?.let { tokenStore.updateUser(it) }
            }

    /** Sends the delete request with the password, then signs out locally. */
    suspend fun deleteAccount(password: String): ApiResult<Unit> =
        when (val r = call { api.accountAction(AccountRequest("delete", password = password)) }) {
            is ApiResult.Success -> { tokenStore.clearSession(); ApiResult.Success(Unit) }
            is ApiResult.Error -> r
            // call only ever produces Success or Error, so this branch exists to keep the when
            // exhaustive over ApiResult. In deleteAccount, Success drops the response body and
            // returns Unit once the session is cleared, while Error is returned as is and leaves
            // the session in place.
            ApiResult.Loading -> ApiResult.Loading
        }

    // ---- Timezone ----
    suspend fun timezoneGet() = call { api.timezone() }
    /**
     * The zone string is sent as given, with no check on its format.
     */
    suspend fun timezoneSet(zone: String) = call { api.setTimezone(TimezoneRequest(zone)) }

    // ---- Feedback ----
    suspend fun feedbackList() = call { api.feedbackList().items }
    /**
     * contact, appVersion and device may be null, and they are passed into FeedbackRequest
     * unchanged.
     */
    suspend fun feedbackSend(type: String, message: String, contact: String?, appVersion: String?, device: String?) =
        call { api.feedbackSend(FeedbackRequest(type, message, contact, appVersion, device)) }

    /**
     * Shared by updateProfile, updateProfileFull, uploadAvatar and removeAvatar. Success(null) and
     * Error both leave the stored user untouched.
     */
    private suspend fun persistUser(result: ApiResult<UserDto?>) {
        if (result is ApiResult.Success) result.data?.let { tokenStore.updateUser(it) }
    }

    // The profile updates, the avatar upload, public user lookup, reports, blocking and team search.
    // ---- Profil ----
    suspend fun updateProfile(fullName: String?, username: String?): ApiResult<UserDto?> {
        // The user field is unwrapped inside call, so the result already has the
        // ApiResult<UserDto?> shape that persistUser expects.
        val result = call { api.updateProfile(ProfileUpdateRequest(fullName, username)).user }
        persistUser(result)
        return result
    }

    // Tam profil güncelleme: takımı da içerir (boş id = kaldır).
    suspend fun updateProfileFull(
        fullName: String?, username: String?, favTeam: FavTeamRef?,
    ): ApiResult<UserDto?> {
        // The JSON body is built inside call, so a failure while building it becomes
        // ApiResult.Error rather than an exception thrown to the caller.
        val result = call {
            val body = buildJsonObject {
                // JsonPrimitive of a null String gives JsonNull, so a null fullName or username is
                // sent as an explicit null key, not left out of the body.
                put("full_name", JsonPrimitive(fullName))
                put("username", JsonPrimitive(username))
                // A null favTeam leaves fav_team out of the body entirely, unlike a blank id. For
                // example, FavTeamRef with id "33" becomes a nested object whose team_id is "33",
                // with its name and crest alongside.
                if (favTeam != null) {
                    if (favTeam.id.isBlank()) {
                        put("fav_team", JsonNull)
                    } else {
                        put("fav_team", buildJsonObject {
                            put("team_id", JsonPrimitive(favTeam.id))
                            put("team_name", JsonPrimitive(favTeam.name))
                            put("crest", JsonPrimitive(favTeam.crest))
                        })
                    }
                }
            }
            // The hand-built JsonObject goes to updateProfileJson instead of a typed request, so
            // the body keys here must match what the server reads.
            api.updateProfileJson(body).user
        }
        persistUser(result)
        return result
    }

    // ---- Topluluk ----
    suspend fun publicUser(key: String): ApiResult<PublicUserResponse> = call { lookupPublicUser(key) }
    /**
     * note is trimmed before sending, so "  spam  " goes out as "spam". The empty default sends an
     * empty note.
     */
    suspend fun report(type: String, id: Int, reason: String, note: String = ""): ApiResult<ReportResponse> =
        call { api.report(ReportRequest(type, id, reason, note.trim())) }
    suspend fun blockedList(): ApiResult<List<CommentUser>> = call { api.blockedList().items }
    /**
     * true is sent as the "block" action and false as "unblock". The result is the blocked list
     * returned by the server after the change.
     */
    suspend fun setBlocked(userId: Int, blocked: Boolean): ApiResult<List<CommentUser>> =
        call { api.block(BlockRequest(userId, if (blocked) "block" else "unblock")).items }

    suspend fun teamSearch(q: String): ApiResult<List<TeamSearchItem>> = call { api.teamSearch(q).items }

    // Profil fotoğrafı JPEG olarak yüklenir.
    suspend fun uploadAvatar(jpegBytes: ByteArray): ApiResult<UserDto?> {
        val result = call {
            // The bytes are sent unchanged in form field "image" with the fixed file name
            // avatar.jpg, labelled image/jpeg, so callers must pass data that is already JPEG.
            val part = MultipartBody.Part.createFormData(
                "image", "avatar.jpg",
                jpegBytes.toRequestBody("image/jpeg".toMediaType()),
            )
            api.uploadAvatar(part).user
        }
        // On Success, the returned user, with its new avatar, replaces the stored user through
        // persistUser. removeAvatar does the same through also.
        persistUser(result)
        return result
    }

    // Wraps API calls for the user avatar, username checks, comments, chat,
    // quizzes and duels, each run through the shared call helper.

    // === User ===

    suspend fun removeAvatar(): ApiResult<UserDto?> = call { api.removeAvatar().user }.also { persistUser(it) }

    suspend fun usernameCheck(username: String): ApiResult<UsernameCheckResponse> =
        call { api.usernameCheck(username) }

    // Comments are fetched in pages of 10.
    suspend fun comments(type: String, id: String, offset: Int = 0, sort: String = "new"): ApiResult<CommentsResponse> =
        call { api.comments(type, id, offset, 10, sort) }

    suspend fun addComment(type: String, id: String, body: String, parentId: Int? = null): ApiResult<CommentAddResponse> =
        call { api.addComment(CommentAddRequest(type, id, body, parentId)) }

    /**
     * Every cursor and filter is optional and passed straight to api.chat. Which ones are set
     * decides which slice of messages the server returns.
     */
    suspend fun chat(after: Int? = null, before: Int? = null, since: Int? = null,
                     limit: Int? = null, rts: String? = null): ApiResult<ChatResponse> =
        call { api.chat(after, before, since, limit, rts) }

    /**
     * The action is always "react", so this method only adds reactions through ChatReactRequest.
     */
    suspend fun chatReact(id: Int, emoji: String): ApiResult<ChatReactResponse> =
        call { api.chatReact(ChatReactRequest("react", id, emoji)) }

    suspend fun quiz(): ApiResult<QuizResponse> = call { api.quiz() }

    /**
     * quizAction returns the same QuizResponse type as quiz, so callers can reuse one handler for
     * both results.
     */
    suspend fun quizAction(action: String, questionId: Int? = null, answer: String? = null): ApiResult<QuizResponse> =
        call { api.quizAction(QuizActionRequest(action, questionId, answer)) }

    /**
     * Only the top field of the response is returned for the given period.
     */
    suspend fun quizTop(period: String): ApiResult<QuizTop> =
        call { api.quizTop(period).top }

    suspend fun duels(): ApiResult<DuelList> = call { api.duels().list }

    // Each public suspend function wraps one API request and returns its result through call.

    // ── Düello ────────────────────────────────────────────────────────────
    suspend fun duelSearch(q: String): ApiResult<List<CommentUser>> =
        call { api.duelSearch(q).users }
    /**
     * One endpoint serves every duel operation, chosen by action. id, userId and token are sent
     * only as the caller supplies them, and are otherwise null.
     */
    suspend fun duelsAction(action: String, id: Int? = null, userId: Int? = null, token: String? = null): ApiResult<DuelListResponse> =
        call { api.duelsAction(DuelsActionRequest(action, id, userId, token)) }
    suspend fun duel(id: Int): ApiResult<QuizResponse> =
        call { api.duel(id) }
    suspend fun duelPlay(id: Int, action: String, questionId: Int? = null, answer: String? = null): ApiResult<QuizResponse> =
        call { api.duelPlay(DuelPlayRequest(id, action, questionId, answer)) }

    // ── Mesaj ─────────────────────────────────────────────────────────────
    suspend fun chatSendText(body: String, replyTo: Int): ApiResult<ChatSendResponse> =
        call { api.chatSendText(ChatTextRequest(body = body, replyTo = replyTo)) }
    /**
     * Each scalar field goes as its own text/plain part. For example, replyTo 42 and duration 15
     * are sent as the strings "42" and "15". file must already be a complete part, with its own
     * field name and media type.
     */
    suspend fun chatSendMedia(kind: String, caption: String, replyTo: Int, duration: Int, file: MultipartBody.Part): ApiResult<ChatSendResponse> =
        call {
            val tp = "text/plain".toMediaType()
            api.chatSendMedia(
                kind.toRequestBody(tp), caption.toRequestBody(tp),
                replyTo.toString().toRequestBody(tp), duration.toString().toRequestBody(tp), file
            )
        }
    suspend fun chatDelete(id: Int): ApiResult<MessageResponse> =
        call { api.chatDelete(ChatDeleteRequest(id)) }

    // ── Bildirimler ───────────────────────────────────────────────────────
    suspend fun notifications(before: Int? = null): ApiResult<NotificationsResponse> =
        call { api.notifications(before) }
    /**
     * Uses the fixed "read_all" action. The response holds the unread state after the update.
     */
    suspend fun notificationsReadAll(): ApiResult<UnreadResponse> =
        call { api.notificationsAction(ActionRequest("read_all")) }

    // ── Yorumlar ──────────────────────────────────────────────────────────
    suspend fun voteComment(commentId: Int, value: Int): ApiResult<CommentVoteResponse> =
        call { api.voteComment(CommentVoteRequest(commentId, value)) }

    // Remote calls for reactions, predictions, comments and the session (login, refresh, logout),
    // and the helper that stores the session.
    suspend fun reaction(type: String, id: Int): ApiResult<ReactionResponse> =
        call { api.reaction(type, id) }

    /**
     * value is passed as given in ReactionRequest, and the response is the updated reaction state
     * for that type and id.
     */
    suspend fun react(type: String, id: Int, value: Int): ApiResult<ReactionResponse> =
        call { api.react(ReactionRequest(type, id, value)) }

    suspend fun prediction(matchId: String): ApiResult<PredictionResponse> =
        call { api.prediction(matchId) }

    /**
     * pick is sent as a raw string, and the server's PredictionResponse is returned without any
     * local change.
     */
    suspend fun predict(matchId: String, pick: String): ApiResult<PredictionResponse> =
        call { api.predict(PredictionRequest(matchId, pick)) }

    suspend fun deleteComment(commentId: Int): ApiResult<MessageResponse> =
        call { api.deleteComment(CommentIdRequest(commentId)) }

    /**
     * Same flow as register: the session is persisted before the result reaches the caller.
     */
    suspend fun login(email: String, password: String): ApiResult<AuthResponse> {
        val result = call { api.login(LoginRequest(email, password)) }
        persistIfSuccess(result)
        return result
    }

    // Stores the session only when the response carries both a token and a user.
    private suspend fun persistIfSuccess(result: ApiResult<AuthResponse>) {
        if (result is ApiResult.Success) {
            val token = result.data.token
            val user = result.data.user
            // A Success that is missing either field is still returned to the caller as Success,
            // but the stored session is left as it was.
            if (token != null && user != null) {
                tokenStore.saveSession(token, user)
            }
        }
    }

    // The session is cleared locally even when the server call fails.
    suspend fun logout(): ApiResult<Unit> {
        val result = call { api.logout() }
        tokenStore.clearSession()
        // Error is mapped to Success as well, so apart from Loading, callers always see logout as
        // successful and cannot tell whether the server call worked.
        return when (result) {
            is ApiResult.Success -> ApiResult.Success(Unit)
            is ApiResult.Error -> ApiResult.Success(Unit)
            ApiResult.Loading -> ApiResult.Loading
        }
    }

    /**
     * Refreshes the stored user from the server. Success(null) and Error keep the previous stored
     * user.
     */
    suspend fun refreshMe(): ApiResult<UserDto?> {
        val res = call { api.me().user }
        if (res is ApiResult.Success) res.data?.let { tokenStore.updateUser(it) }
        return res
    }
}
