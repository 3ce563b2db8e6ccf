package cc.cd.futbolizinda.data

import cc.cd.futbolizinda.network.ApiService
import cc.cd.futbolizinda.network.dto.ChatReactRequest
import cc.cd.futbolizinda.network.dto.ChatReactResponse
import cc.cd.futbolizinda.network.dto.ChatResponse
import cc.cd.futbolizinda.network.dto.CommentAddRequest
import cc.cd.futbolizinda.network.dto.CommentAddResponse
import cc.cd.futbolizinda.network.dto.CommentsResponse
import cc.cd.futbolizinda.network.dto.DuelList
import cc.cd.futbolizinda.network.dto.QuizActionRequest
import cc.cd.futbolizinda.network.dto.QuizResponse
import cc.cd.futbolizinda.network.dto.QuizTop
import cc.cd.futbolizinda.network.dto.UserDto
import cc.cd.futbolizinda.network.dto.UsernameCheckResponse

// Wraps API calls for the user avatar, username checks, comments, chat,
// quizzes and duels, each run through the shared call helper.
class FootballRepository(private val api: ApiService) {

    // === User ===

    suspend fun removeAvatar(): ApiResult<UserDto> = call { api.removeAvatar().user }.also { persistUser(it) }

    suspend fun usernameCheck(username: String): ApiResult<UsernameCheckResponse> =
        call { api.usernameCheck(username) }

    // Comments are fetched in pages of 10.
    suspend fun comments(type: String, id: String, offset: Int = 0, sort: String = "new"): ApiResult<CommentsResponse> =
        call { api.comments(type, id, offset, 10, sort) }

    suspend fun addComment(type: String, id: String, body: String, parentId: Int? = null): ApiResult<CommentAddResponse> =
        call { api.addComment(CommentAddRequest(type, id, body, parentId)) }

    /**
     * Every paging filter is optional, and nulls go straight to the API call.
     */
    suspend fun chat(after: Int? = null, before: Int? = null, since: Int? = null,
                     limit: Int? = null, rts: String? = null): ApiResult<ChatResponse> =
        call { api.chat(after, before, since, limit, rts) }

    /**
     * The action is always "react", so callers supply only the message id and the emoji.
     */
    suspend fun chatReact(id: Int, emoji: String): ApiResult<ChatReactResponse> =
        call { api.chatReact(ChatReactRequest("react", id, emoji)) }

    suspend fun quiz(): ApiResult<QuizResponse> = call { api.quiz() }

    /**
     * The question id and answer may be null and are passed on unchanged, so actions that need
     * neither can leave them out.
     */
    suspend fun quizAction(action: String, questionId: Int? = null, answer: String? = null): ApiResult<QuizResponse> =
        call { api.quizAction(QuizActionRequest(action, questionId, answer)) }

    /**
     * Only the nested top field is returned, not the whole response.
     */
    suspend fun quizTop(period: String): ApiResult<QuizTop> =
        call { api.quizTop(period).top }

    /**
     * Only the nested list field is returned, not the whole response.
     */
    suspend fun duels(): ApiResult<DuelList> = call { api.duels().list }
}
