package cc.cd.futbolizinda.data

import cc.cd.futbolizinda.network.ApiService
import cc.cd.futbolizinda.network.dto.ActionRequest
import cc.cd.futbolizinda.network.dto.ChatDeleteRequest
import cc.cd.futbolizinda.network.dto.ChatSendResponse
import cc.cd.futbolizinda.network.dto.ChatTextRequest
import cc.cd.futbolizinda.network.dto.CommentUser
import cc.cd.futbolizinda.network.dto.CommentVoteRequest
import cc.cd.futbolizinda.network.dto.CommentVoteResponse
import cc.cd.futbolizinda.network.dto.DuelListResponse
import cc.cd.futbolizinda.network.dto.DuelPlayRequest
import cc.cd.futbolizinda.network.dto.DuelsActionRequest
import cc.cd.futbolizinda.network.dto.MessageResponse
import cc.cd.futbolizinda.network.dto.NotificationsResponse
import cc.cd.futbolizinda.network.dto.QuizResponse
import cc.cd.futbolizinda.network.dto.UnreadResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

// Each public suspend function wraps one API request and returns its result
// through the shared wrapper:
//   private suspend fun <T> call(block: suspend () -> T): ApiResult<T>
class FootballRepository(private val api: ApiService) {

    // ── Düello ────────────────────────────────────────────────────────────
    suspend fun duelSearch(q: String): ApiResult<List<CommentUser>> =
        call { api.duelSearch(q).users }
    /**
     * One request type serves every duel action. The action string selects it, and id, userId and
     * token stay null unless the caller passes them.
     */
    suspend fun duelsAction(action: String, id: Int? = null, userId: Int? = null, token: String? = null): ApiResult<DuelListResponse> =
        call { api.duelsAction(DuelsActionRequest(action, id, userId, token)) }
    suspend fun duel(id: Int): ApiResult<QuizResponse> =
        call { api.duel(id) }
    /**
     * questionId and answer default to null, so play actions that answer no question can leave
     * them out.
     */
    suspend fun duelPlay(id: Int, action: String, questionId: Int? = null, answer: String? = null): ApiResult<QuizResponse> =
        call { api.duelPlay(DuelPlayRequest(id, action, questionId, answer)) }

    // ── Mesaj ─────────────────────────────────────────────────────────────
    suspend fun chatSendText(body: String, replyTo: Int): ApiResult<ChatSendResponse> =
        call { api.chatSendText(ChatTextRequest(body = body, replyTo = replyTo)) }
    suspend fun chatSendMedia(kind: String, caption: String, replyTo: Int, duration: Int, file: MultipartBody.Part): ApiResult<ChatSendResponse> =
        call {
            // Every non-file part is sent as text/plain, so numbers travel as decimal text, e.g.
            // replyTo 42 becomes "42".
            val tp = "text/plain".toMediaType()
            // The parts are passed positionally, so their order must match the chatSendMedia
            // parameters in ApiService.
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
     * Uses the generic notifications action with the fixed "read_all" value, and the reply is read
     * as an UnreadResponse.
     */
    suspend fun notificationsReadAll(): ApiResult<UnreadResponse> =
        call { api.notificationsAction(ActionRequest("read_all")) }

    // ── Yorumlar ──────────────────────────────────────────────────────────
    suspend fun voteComment(commentId: Int, value: Int): ApiResult<CommentVoteResponse> =
        call { api.voteComment(CommentVoteRequest(commentId, value)) }

}
