package cc.cd.futbolizinda.data

import cc.cd.futbolizinda.network.ApiService
import cc.cd.futbolizinda.network.dto.AuthResponse
import cc.cd.futbolizinda.network.dto.CommentIdRequest
import cc.cd.futbolizinda.network.dto.LoginRequest
import cc.cd.futbolizinda.network.dto.MessageResponse
import cc.cd.futbolizinda.network.dto.PredictionRequest
import cc.cd.futbolizinda.network.dto.PredictionResponse
import cc.cd.futbolizinda.network.dto.ReactionRequest
import cc.cd.futbolizinda.network.dto.ReactionResponse
import cc.cd.futbolizinda.network.dto.UserDto

// Remote calls for reactions, predictions, comments and the session (login, refresh, logout),
// and the helper that stores the session.
class FootballRepository(
    private val api: ApiService,
    private val tokenStore: TokenStore,
) {
    suspend fun reaction(type: String, id: Int): ApiResult<ReactionResponse> =
        call { api.reaction(type, id) }

    suspend fun react(type: String, id: Int, value: Int): ApiResult<ReactionResponse> =
        call { api.react(ReactionRequest(type, id, value)) }

    suspend fun prediction(matchId: String): ApiResult<PredictionResponse> =
        call { api.prediction(matchId) }

    suspend fun predict(matchId: String, pick: String): ApiResult<PredictionResponse> =
        call { api.predict(PredictionRequest(matchId, pick)) }

    suspend fun deleteComment(commentId: Int): ApiResult<MessageResponse> =
        call { api.deleteComment(CommentIdRequest(commentId)) }

    suspend fun login(email: String, password: String): ApiResult<AuthResponse> {
        val result = call { api.login(LoginRequest(email, password)) }
        // The caller gets the result only after any session has been saved. A success lacking a
        // token or user is still returned, but nothing is stored.
        persistIfSuccess(result)
        return result
    }

    // Stores the session only when the response carries both a token and a user.
    private suspend fun persistIfSuccess(result: ApiResult<AuthResponse>) {
        if (result is ApiResult.Success) {
            val token = result.data.token
            val user = result.data.user
            if (token != null && user != null) {
                tokenStore.saveSession(token, user)
            }
        }
    }

    // The session is cleared locally even when the server call fails.
    suspend fun logout(): ApiResult<Unit> {
        val result = call { api.logout() }
        tokenStore.clearSession()
        return when (result) {
            is ApiResult.Success -> ApiResult.Success(Unit)
            is ApiResult.Error -> ApiResult.Success(Unit)
            ApiResult.Loading -> ApiResult.Loading
        }
    }

    suspend fun refreshMe(): ApiResult<UserDto?> {
        // Only the user field of the response is kept.
        val res = call { api.me().user }
        // A successful response with no user is returned as it is, and the stored user is left
        // unchanged.
        if (res is ApiResult.Success) res.data?.let { tokenStore.updateUser(it) }
        return res
    }
}
