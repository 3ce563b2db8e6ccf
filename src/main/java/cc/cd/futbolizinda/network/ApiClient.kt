package cc.cd.futbolizinda.network

import cc.cd.futbolizinda.BuildConfig
import cc.cd.futbolizinda.data.TokenStore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Builds the Retrofit service. The base URL is the system property [BASE_URL_PROPERTY] when it is
 * set (runs and tests point it at a server on this machine), else BuildConfig.API_BASE_URL.
 */
class ApiClient(tokenStore: TokenStore) {

    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            // The stored session token goes with every request; a guest sends none.
            val token = runBlocking { tokenStore.currentToken() }
            val request = chain.request().newBuilder()
            if (!token.isNullOrBlank()) request.header("Authorization", "Bearer $token")
            chain.proceed(request.build())
        }
        .build()

    val service: ApiService = Retrofit.Builder()
        .baseUrl(System.getProperty(BASE_URL_PROPERTY) ?: BuildConfig.API_BASE_URL)
        .client(http)
        .addConverterFactory(appJson.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(ApiService::class.java)

    companion object {
        const val BASE_URL_PROPERTY = "futbolizinda.api"
    }
}
