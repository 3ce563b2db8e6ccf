package cc.cd.futbolizinda.data

import cc.cd.futbolizinda.network.ApiService
import cc.cd.futbolizinda.network.dto.AuthResponse
import cc.cd.futbolizinda.network.dto.ForgotRequest
import cc.cd.futbolizinda.network.dto.RegisterRequest

class FootballRepository(private val api: ApiService) {

    /**
     * By the usual offset/limit convention, the defaults request the first ten items and the next
     * page is offset 10.
     */
    suspend fun news(offset: Int = 0, limit: Int = 10, query: String? = null, category: String? = null) =
        call { api.news(offset, limit, query, category) }

    /**
     * Only the wrapped item is returned.
     */
    suspend fun newsDetail(slug: String) =
        call { api.newsDetail(slug).item }

    suspend fun videos(offset: Int = 0, limit: Int = 10, query: String? = null, category: String? = null) =
        call { api.videos(offset, limit, query, category) }

    suspend fun videoDetail(slug: String) =
        call { api.videoDetail(slug).item }

    suspend fun categories() = call { api.categories().items }

    suspend fun banners() = call { api.banners().items }

    suspend fun tvChannels() = call { api.tvChannels().items }

    /** Returns the full TvChannelsResponse instead of only its items. */
    suspend fun tvChannelsInfo() = call { api.tvChannels() }

    suspend fun register(fullName: String, username: String, password: String, email: String? = null): ApiResult<AuthResponse> {
        val r = call { api.register(RegisterRequest(fullName, username, password, email)) }
        // The result is handed to persistIfSuccess before returning, and the caller receives the
        // same ApiResult whether or not it succeeded.
        persistIfSuccess(r)
        return r
    }

    /** Requests a password-reset code for the given login. */
    suspend fun forgotSend(login: String) = call { api.forgot(ForgotRequest("send", login)) }

}
