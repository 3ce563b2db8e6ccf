package cc.cd.futbolizinda.data

import cc.cd.futbolizinda.network.ApiService
import cc.cd.futbolizinda.network.dto.AccountRequest
import cc.cd.futbolizinda.network.dto.FeedbackRequest
import cc.cd.futbolizinda.network.dto.ForgotRequest
import cc.cd.futbolizinda.network.dto.TimezoneRequest
import cc.cd.futbolizinda.network.dto.UserDto

// Wraps the backend API for account, timezone and feedback calls.
class FootballRepository(
    internal val api: ApiService,
    // persists the signed-in user and session
    private val tokenStore: TokenStore,
) {

    /**
     * Always sends the "reset" action with login, code and new password.
     */
    suspend fun forgotReset(login: String, code: String, password: String) =
        call { api.forgot(ForgotRequest("reset", login, code, password)) }

    suspend fun account() = call { api.account() }
    /**
     * The stored user is replaced only on Success with a user in the response; errors or a null
     * user leave it unchanged.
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
            // The local session is cleared only on Success; Error and Loading come back without
            // signing out.
            ApiResult.Loading -> ApiResult.Loading
        }

    // ---- Timezone ----
    suspend fun timezoneGet() = call { api.timezone() }
    suspend fun timezoneSet(zone: String) = call { api.setTimezone(TimezoneRequest(zone)) }

    // ---- Feedback ----
    suspend fun feedbackList() = call { api.feedbackList().items }
    suspend fun feedbackSend(type: String, message: String, contact: String?, appVersion: String?, device: String?) =
        call { api.feedbackSend(FeedbackRequest(type, message, contact, appVersion, device)) }

    /**
     * Stores the user only on Success with non-null data.
     */
    private suspend fun persistUser(result: ApiResult<UserDto>) {
        if (result is ApiResult.Success) result.data?.let { tokenStore.updateUser(it) }
    }
}
