/*
 * Declares the app's HTTP endpoints as suspend functions on an interface, which Retrofit turns
 * into working calls at runtime. Each function maps to one relative .php path and sends its
 * arguments in one of four ways: query parameters, a JSON body serialized from a request class, a
 * multipart form, or a URL-encoded form. The result is returned already parsed into a response
 * type. Several paths back more than one function. The server tells those calls apart by HTTP
 * method, by which query parameters are present, or by the shape of the body. The interface holds
 * no state, so calls can be made in any order.
 */
package cc.cd.futbolizinda.network

import cc.cd.futbolizinda.network.dto.AccountRequest
import cc.cd.futbolizinda.network.dto.AccountResponse
import cc.cd.futbolizinda.network.dto.ActionRequest
import cc.cd.futbolizinda.network.dto.AppVersionResponse
import cc.cd.futbolizinda.network.dto.AuthResponse
import cc.cd.futbolizinda.network.dto.BannersResponse
import cc.cd.futbolizinda.network.dto.BlockListResponse
import cc.cd.futbolizinda.network.dto.BlockRequest
import cc.cd.futbolizinda.network.dto.CategoriesResponse
import cc.cd.futbolizinda.network.dto.ChatDeleteRequest
import cc.cd.futbolizinda.network.dto.ChatReactRequest
import cc.cd.futbolizinda.network.dto.ChatReactResponse
import cc.cd.futbolizinda.network.dto.ChatResponse
import cc.cd.futbolizinda.network.dto.ChatSendResponse
import cc.cd.futbolizinda.network.dto.ChatTextRequest
import cc.cd.futbolizinda.network.dto.CommentAddRequest
import cc.cd.futbolizinda.network.dto.CommentAddResponse
import cc.cd.futbolizinda.network.dto.CommentIdRequest
import cc.cd.futbolizinda.network.dto.CommentVoteRequest
import cc.cd.futbolizinda.network.dto.CommentVoteResponse
import cc.cd.futbolizinda.network.dto.CommentsResponse
import cc.cd.futbolizinda.network.dto.DuelListResponse
import cc.cd.futbolizinda.network.dto.DuelPlayRequest
import cc.cd.futbolizinda.network.dto.DuelUsersResponse
import cc.cd.futbolizinda.network.dto.DuelsActionRequest
import cc.cd.futbolizinda.network.dto.FavoritesRequest
import cc.cd.futbolizinda.network.dto.FavoritesResponse
import cc.cd.futbolizinda.network.dto.FeedbackListResponse
import cc.cd.futbolizinda.network.dto.FeedbackRequest
import cc.cd.futbolizinda.network.dto.FeedbackSendResponse
import cc.cd.futbolizinda.network.dto.ForgotRequest
import cc.cd.futbolizinda.network.dto.ForgotResponse
import cc.cd.futbolizinda.network.dto.LeagueMatchesResponse
import cc.cd.futbolizinda.network.dto.LeagueStatsResponse
import cc.cd.futbolizinda.network.dto.LeaguesResponse
import cc.cd.futbolizinda.network.dto.LiveMatchesResponse
import cc.cd.futbolizinda.network.dto.LiveTodayResponse
import cc.cd.futbolizinda.network.dto.LoginRequest
import cc.cd.futbolizinda.network.dto.ManagerResponse
import cc.cd.futbolizinda.network.dto.MatchAnalysisResponse
import cc.cd.futbolizinda.network.dto.MatchDetailResponse
import cc.cd.futbolizinda.network.dto.MatchesResponse
import cc.cd.futbolizinda.network.dto.MeResponse
import cc.cd.futbolizinda.network.dto.MessageResponse
import cc.cd.futbolizinda.network.dto.NewsDetailResponse
import cc.cd.futbolizinda.network.dto.NewsListResponse
import cc.cd.futbolizinda.network.dto.NotificationsResponse
import cc.cd.futbolizinda.network.dto.PlayerResponse
import cc.cd.futbolizinda.network.dto.PredictionRequest
import cc.cd.futbolizinda.network.dto.PredictionResponse
import cc.cd.futbolizinda.network.dto.ProfileUpdateRequest
import cc.cd.futbolizinda.network.dto.PublicUserResponse
import cc.cd.futbolizinda.network.dto.PushRegisterRequest
import cc.cd.futbolizinda.network.dto.QuizActionRequest
import cc.cd.futbolizinda.network.dto.QuizResponse
import cc.cd.futbolizinda.network.dto.QuizTopResponse
import cc.cd.futbolizinda.network.dto.ReactionRequest
import cc.cd.futbolizinda.network.dto.ReactionResponse
import cc.cd.futbolizinda.network.dto.RefereeResponse
import cc.cd.futbolizinda.network.dto.RegisterRequest
import cc.cd.futbolizinda.network.dto.ReportRequest
import cc.cd.futbolizinda.network.dto.ReportResponse
import cc.cd.futbolizinda.network.dto.ScorersResponse
import cc.cd.futbolizinda.network.dto.SearchResponse
import cc.cd.futbolizinda.network.dto.StandingsResponse
import cc.cd.futbolizinda.network.dto.TeamResponse
import cc.cd.futbolizinda.network.dto.TeamSearchResponse
import cc.cd.futbolizinda.network.dto.TimezoneRequest
import cc.cd.futbolizinda.network.dto.TimezoneResponse
import cc.cd.futbolizinda.network.dto.TvChannelsResponse
import cc.cd.futbolizinda.network.dto.TvStreamResponse
import cc.cd.futbolizinda.network.dto.UnreadResponse
import cc.cd.futbolizinda.network.dto.UsernameCheckResponse
import cc.cd.futbolizinda.network.dto.VenueResponse
import cc.cd.futbolizinda.network.dto.VideoDetailResponse
import cc.cd.futbolizinda.network.dto.VideoListResponse
import cc.cd.futbolizinda.network.dto.WcSquadResponse
import cc.cd.futbolizinda.network.dto.WidgetResponse
import cc.cd.futbolizinda.network.dto.WorldCupResponse

import kotlinx.serialization.json.JsonObject

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Web API-nin bütün endpoint-lərini əks etdirir.
 */
interface ApiService {

    // ── Feed ──────────────────────────────────────────────────────────────
    @GET("matches.php")
    suspend fun matchesForDate(@Query("date") date: String): MatchesResponse

    /**
     * Takes no date, unlike matchesForDate, so which matches count as live is decided by the
     * server at the moment of the request.
     */
    @GET("matches_live.php")
    suspend fun liveMatches(): LiveMatchesResponse

    /**
     * Sends the same date key and parses into the same MatchesResponse as matchesForDate, so both
     * results can go through one code path; the date string is passed through unchanged.
     */
    @GET("matches_extra.php")
    suspend fun matchesExtra(@Query("date") date: String): MatchesResponse

    /**
     * Shares LiveTodayResponse with liveToday, so one parser handles both paths.
     */
    @GET("live_extra.php")
    suspend fun liveExtra(): LiveTodayResponse

    @GET("live_today.php")
    suspend fun liveToday(): LiveTodayResponse

    // ── Match ─────────────────────────────────────────────────────────────
    @GET("match.php")
    suspend fun matchDetail(@Query("match_id") matchId: String): MatchDetailResponse

    /**
     * Match calls take the id as a String and send it as match_id; nothing here checks its format.
     */
    @GET("match_analysis.php")
    suspend fun matchAnalysis(@Query("match_id") matchId: String): MatchAnalysisResponse

    /**
     * prediction.php serves both reading and submitting. A GET with match_id reads the prediction.
     * predict sends a POST with a JSON body. Both return PredictionResponse, so a screen can
     * refresh from either answer.
     */
    @GET("prediction.php")
    suspend fun prediction(@Query("match_id") matchId: String): PredictionResponse

    @POST("prediction.php")
    suspend fun predict(@Body body: PredictionRequest): PredictionResponse

    /**
     * Uses the plain key id, not the entity-specific key names such as team_id or player_id.
     */
    @GET("venue.php")
    suspend fun venue(@Query("id") id: String): VenueResponse

    // ── Tournaments ───────────────────────────────────────────────────────
    @GET("leagues.php")
    suspend fun leagues(): LeaguesResponse

    /**
     * matchday defaults to null, and Retrofit drops null query parameters. Calling
     * leagueMatches("X") therefore requests league_matches.php?league=X, while passing 5 adds
     * &matchday=5.
     */
    @GET("league_matches.php")
    suspend fun leagueMatches(
        @Query("league") leagueId: String,
        @Query("matchday") matchday: Int? = null,
    ): LeagueMatchesResponse

    @GET("standings.php")
    suspend fun standings(@Query("league") leagueId: String): StandingsResponse

    /**
     * Kotlin fills in the default when the caller omits limit, so scorers("X") requests
     * scorers.php?league=X&limit=20.
     */
    @GET("scorers.php")
    suspend fun scorers(
        @Query("league") leagueId: String,
        @Query("limit") limit: Int = 20,
    ): ScorersResponse

    /**
     * With only the league given, the call sends stat=scorers, xi=season and limit=15, and leaves
     * out round because it is null. Passing round = 3 adds round=3. The values the server accepts
     * for stat and xi are not checked here.
     */
    @GET("league_stats.php")
    suspend fun leagueStats(
        @Query("league") leagueId: String,
        @Query("stat") stat: String = "scorers",
        @Query("xi") xi: String = "season",
        @Query("round") round: Int? = null,
        @Query("limit") limit: Int = 15,
    ): LeagueStatsResponse

    /**
     * worldcup.php backs two functions. Without a team parameter the answer parses as
     * WorldCupResponse; worldCupSquad adds team and expects WcSquadResponse. The response type
     * therefore depends on which function is called.
     */
    @GET("worldcup.php")
    suspend fun worldCup(): WorldCupResponse

    @GET("worldcup.php")
    suspend fun worldCupSquad(@Query("team") teamId: String): WcSquadResponse

    // ── Entity ────────────────────────────────────────────────────────────
    @GET("team.php")
    suspend fun team(@Query("team_id") teamId: String): TeamResponse

    @GET("manager.php")
    suspend fun manager(@Query("manager_id") managerId: String): ManagerResponse

    @GET("player.php")
    suspend fun player(@Query("player_id") playerId: String): PlayerResponse

    /**
     * Calling with only an id sends limit=10.
     */
    @GET("referee.php")
    suspend fun referee(
        @Query("id") id: String,
        @Query("limit") limit: Int = 10,
    ): RefereeResponse

    // ── Content ───────────────────────────────────────────────────────────
    @GET("news.php")
    suspend fun news(
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 10,
        @Query("q") query: String? = null,
        @Query("category") category: String? = null,
    ): NewsListResponse

    /**
     * Looks up the article by slug rather than by numeric id.
     */
    @GET("news_detail.php")
    suspend fun newsDetail(@Query("slug") slug: String): NewsDetailResponse

    /**
     * Uses the same paging scheme as news: offset is the number of items skipped and limit is the
     * page size. The second page at the default size is offset=10&limit=10. q and category are
     * omitted while null.
     */
    @GET("videos.php")
    suspend fun videos(
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 10,
        @Query("q") query: String? = null,
        @Query("category") category: String? = null,
    ): VideoListResponse

    @GET("video_detail.php")
    suspend fun videoDetail(@Query("slug") slug: String): VideoDetailResponse

    @GET("banners.php")
    suspend fun banners(): BannersResponse

    /**
     * Sends the raw query text as q; Retrofit URL-encodes it.
     */
    @GET("search.php")
    suspend fun search(@Query("q") query: String): SearchResponse

    @GET("categories.php")
    suspend fun categories(): CategoriesResponse

    // ── Gamification ──────────────────────────────────────────────────────
    @GET("quiz.php")
    suspend fun quiz(): QuizResponse

    /**
     * quiz.php loads quiz state with a GET and applies an action with a POST. Both return
     * QuizResponse, so the state after an action replaces the loaded state directly.
     */
    @POST("quiz.php")
    suspend fun quizAction(@Body body: QuizActionRequest): QuizResponse

    @GET("quiz_top.php")
    suspend fun quizTop(@Query("period") period: String): QuizTopResponse

    /**
     * duel and duelPlay reuse QuizResponse, so a duel is parsed with the same model as the quiz.
     */
    @GET("duel.php")
    suspend fun duel(@Query("id") id: Int): QuizResponse

    @POST("duel.php")
    suspend fun duelPlay(@Body body: DuelPlayRequest): QuizResponse

    /**
     * duels.php serves three functions. A plain GET lists duels. duelsAction POSTs an action and
     * gets back the updated list.
     */
    @GET("duels.php")
    suspend fun duels(): DuelListResponse

    @POST("duels.php")
    suspend fun duelsAction(@Body body: DuelsActionRequest): DuelListResponse

    /**
     * Same path as duels, but the q parameter makes the answer parse as DuelUsersResponse, a list
     * of users rather than duels.
     */
    @GET("duels.php")
    suspend fun duelSearch(@Query("q") q: String): DuelUsersResponse

    // ── Tools / widgets ───────────────────────────────────────────────────
    @GET("team_search.php")
    suspend fun teamSearch(@Query("q") q: String): TeamSearchResponse

    /**
     * Several teams travel in a single teams string; any joining of ids into it happens before
     * this call.
     */
    @GET("widget.php")
    suspend fun widget(@Query("teams") teams: String): WidgetResponse

    @GET("tv.php")
    suspend fun tvChannels(): TvChannelsResponse

    /**
     * The stream is requested by channel slug.
     */
    @GET("tv_stream.php")
    suspend fun tvStream(@Query("slug") slug: String): TvStreamResponse

    // ── Vaxt qurşağı ──────────────────────────────────────────────────────
    @GET("timezone.php")
    suspend fun timezone(): TimezoneResponse

    /**
     * Returns the same TimezoneResponse as the GET, so the caller sees the stored setting straight
     * after changing it.
     */
    @POST("timezone.php")
    suspend fun setTimezone(@Body body: TimezoneRequest): TimezoneResponse

    // ── Auth ──────────────────────────────────────────────────────────────
    @POST("auth/register.php")
    suspend fun register(@Body body: RegisterRequest): AuthResponse

    /**
     * register and login both return AuthResponse, so both flows can end in the same handling.
     */
    @POST("auth/login.php")
    suspend fun login(@Body body: LoginRequest): AuthResponse

    /**
     * Sends a POST with no body.
     */
    @POST("auth/logout.php")
    suspend fun logout(): MessageResponse

    @GET("auth/me.php")
    suspend fun me(): MeResponse

    /**
     * Lives outside the auth/ folder and sends the name as u.
     */
    @GET("username_check.php")
    suspend fun usernameCheck(@Query("u") username: String): UsernameCheckResponse

    /**
     * Sends a JSON body from ForgotRequest and returns ForgotResponse.
     */
    @POST("auth/forgot.php")
    suspend fun forgot(@Body body: ForgotRequest): ForgotResponse

    // ── Personal ──────────────────────────────────────────────────────────
    @GET("favorites.php")
    suspend fun favorites(): FavoritesResponse

    /**
     * Returns the full FavoritesResponse, not just an acknowledgement, so the list can be replaced
     * from the answer.
     */
    @POST("favorites.php")
    suspend fun favoritesAction(@Body body: FavoritesRequest): FavoritesResponse

    /**
     * With before left null the parameter is dropped and the first page is requested; passing a
     * value sends before=<value>.
     */
    @GET("notifications.php")
    suspend fun notifications(@Query("before") before: Int? = null): NotificationsResponse

    /**
     * Returns UnreadResponse rather than the notification list, so after an action only the unread
     * state comes back.
     */
    @POST("notifications.php")
    suspend fun notificationsAction(@Body body: ActionRequest): UnreadResponse

    /**
     * count=1 is fixed in the relative URL. This call shares notifications.php with the list, but
     * each request asks for the count and parses UnreadResponse.
     */
    @GET("notifications.php?count=1")
    suspend fun notificationsCount(): UnreadResponse

    // ── App versiya yoxlaması ─────────────────────────────────────────────
    @GET("app_version.php")
    suspend fun appVersion(@Query("sha") sha: String? = null): AppVersionResponse

    // ── Reaksiyalar ──────────────────────────────────────────────────────
    @GET("reaction.php")
    suspend fun reaction(@Query("type") type: String, @Query("id") id: Int): ReactionResponse

    /**
     * react POSTs a body, while reaction reads by type and id. Both return ReactionResponse.
     */
    @POST("reaction.php")
    suspend fun react(@Body body: ReactionRequest): ReactionResponse

    // ── Push token qeydiyyatı ────────────────────────────────────────────
    @POST("push_register.php")
    suspend fun pushRegister(@Body body: PushRegisterRequest): MessageResponse

    // ── Şikayətlər ───────────────────────────────────────────────────────
    @POST("report.php")
    suspend fun report(@Body body: ReportRequest): ReportResponse

    // ── Bloklama ─────────────────────────────────────────────────────────
    @POST("block.php")
    suspend fun block(@Body body: BlockRequest): BlockListResponse

    /**
     * block and blockedList share BlockListResponse, so the list shown after blocking has the same
     * shape as the one loaded up front.
     */
    @GET("block.php")
    suspend fun blockedList(): BlockListResponse

    // ── Rəy ──────────────────────────────────────────────────────────────
    @GET("feedback.php")
    suspend fun feedbackList(): FeedbackListResponse

    /**
     * Sends a JSON body from FeedbackRequest and returns FeedbackSendResponse, a different type
     * from the one the list read returns.
     */
    @POST("feedback.php")
    suspend fun feedbackSend(@Body body: FeedbackRequest): FeedbackSendResponse

    // ── Şəxsi hesab ──────────────────────────────────────────────────────
    @POST("account.php")
    suspend fun accountAction(@Body body: AccountRequest): AccountResponse

    /**
     * account.php reads with a GET and acts with a POST; both return AccountResponse.
     */
    @GET("account.php")
    suspend fun account(): AccountResponse

    // ── Canlı çat ────────────────────────────────────────────────────────
    @GET("chat.php")
    suspend fun chat(
        @Query("after") after: Int? = null,
        @Query("before") before: Int? = null,
        @Query("since") since: Int? = null,
        @Query("limit") limit: Int? = null,
        @Query("rts") rts: String? = null,
    ): ChatResponse

    /**
     * chat.php takes POSTs from chatSendText, chatReact and chatSendMedia. The first two send JSON
     * bodies of different classes, and the server tells them apart by the body content.
     */
    @POST("chat.php")
    suspend fun chatSendText(@Body body: ChatTextRequest): ChatSendResponse

    /**
     * Parses the answer as ChatReactResponse, unlike the send calls, which both return
     * ChatSendResponse.
     */
    @POST("chat.php")
    suspend fun chatReact(@Body body: ChatReactRequest): ChatReactResponse

    /**
     * A multipart form. Each RequestBody becomes a part named by its annotation, and file carries
     * its own name and filename inside MultipartBody.Part. All five parameters are non-null, so
     * callers must build every part, including reply_to and duration.
     */
    @Multipart
    @POST("chat.php")
    suspend fun chatSendMedia(
        @Part("kind") kind: RequestBody,
        @Part("body") body: RequestBody,
        @Part("reply_to") replyTo: RequestBody,
        @Part("duration") duration: RequestBody,
        @Part file: MultipartBody.Part,
    ): ChatSendResponse

    /**
     * Deletion uses its own path, not chat.php, and returns only a MessageResponse.
     */
    @POST("chat_delete.php")
    suspend fun chatDelete(@Body body: ChatDeleteRequest): MessageResponse

    // ── Şərhlər ──────────────────────────────────────────────────────────
    @GET("comments.php")
    suspend fun comments(
        @Query("type") type: String,
        @Query("id") id: String,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 20,
        @Query("sort") sort: String = "new",
    ): CommentsResponse

    /**
     * Comments posted here are read back through the GET on the same path, which is scoped by type
     * and id and pages with offset and limit. Calling comments("x","1") sends offset=0, limit=20
     * and sort=new.
     */
    @POST("comments.php")
    suspend fun addComment(@Body body: CommentAddRequest): CommentAddResponse

    /**
     * Deletion and voting each have their own path and send only a JSON body.
     */
    @POST("comment_delete.php")
    suspend fun deleteComment(@Body body: CommentIdRequest): MessageResponse

    /**
     * Returns CommentVoteResponse, so the vote outcome comes back without reloading the comments.
     */
    @POST("comment_vote.php")
    suspend fun voteComment(@Body body: CommentVoteRequest): CommentVoteResponse

    // ── Profil (redaktə + şəkil) ─────────────────────────────────────────
    @POST("profile.php")
    suspend fun updateProfile(@Body body: ProfileUpdateRequest): MeResponse

    /**
     * Hits the same profile.php as updateProfile, but takes a raw JsonObject. Callers can send
     * just the keys they build, without a DTO. Both return MeResponse.
     */
    @POST("profile.php")
    suspend fun updateProfileJson(@Body body: JsonObject): MeResponse

    /**
     * The avatar part carries its own form name and filename; the answer is the updated
     * MeResponse.
     */
    @Multipart
    @POST("avatar.php")
    suspend fun uploadAvatar(@Part avatar: MultipartBody.Part): MeResponse

    /**
     * Sends a URL-encoded form instead of multipart to the same avatar.php. By default the only
     * field is remove=1.
     */
    @FormUrlEncoded
    @POST("avatar.php")
    suspend fun removeAvatar(@Field("remove") remove: String = "1"): MeResponse

    // ── İctimai profil ───────────────────────────────────────────────────
    @GET("user.php")
    suspend fun publicUser(
        @Query("id") id: Int? = null,
        @Query("username") username: String? = null,
    ): PublicUserResponse
}
