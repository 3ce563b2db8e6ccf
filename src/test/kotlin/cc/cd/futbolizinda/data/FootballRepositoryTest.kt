/*
 * Tests FootballRepository against a MockWebServer under Robolectric. Each repository gets an
 * ApiClient aimed at that server through the base-URL system property. Each test queues canned
 * responses, then checks the ApiResult that comes back and the request the server received. The
 * property is set for each repository and cleared in tearDown, so no later test reaches a dead
 * server.
 */
package cc.cd.futbolizinda.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import cc.cd.futbolizinda.network.ApiClient
import cc.cd.futbolizinda.network.dto.UserDto
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FootballRepositoryTest {

    private val server = MockWebServer()
    /**
     * One store feeds both the ApiClient and the repository, so a session saved here shows up in
     * the requests sent.
     */
    private val tokenStore = TokenStore(ApplicationProvider.getApplicationContext())

    private fun repository(): FootballRepository {
        // Set just before ApiClient(tokenStore) is built, so the client is aimed at this test's
        // server.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.url("/api/").toString())
        return FootballRepository(ApiClient(tokenStore).service, tokenStore)
    }

    @After
    fun tearDown() {
        // Cleared so a later test doesn't pick up this server's address.
        System.clearProperty(ApiClient.BASE_URL_PROPERTY)
        server.shutdown()
    }

    @Test
    fun successDecodesAndSendsStoredToken() = runBlocking {
        tokenStore.saveSession("tok-9", UserDto(id = 1))
        // The unknown "extra" key must be ignored for this to decode to Success.
        server.enqueue(MockResponse().setBody("""{"version_code":6,"version_name":"1.6.0","extra":1}"""))
        val r = repository().appVersion()
        assertEquals(6, (r as ApiResult.Success).data.versionCode)
        val request = server.takeRequest()
        assertEquals("/api/app_version.php", request.requestUrl!!.encodedPath)
        // The token saved above reaches the server as a Bearer header.
        assertEquals("Bearer tok-9", request.getHeader("Authorization"))
    }

    @Test
    fun errorsBecomeMessages() = runBlocking {
        val repo = repository()
        // A 400 with an error field keeps the body's text as the message and the status as the
        // code.
        server.enqueue(MockResponse().setResponseCode(400).setBody("""{"ok":false,"error":"Логин банд аст"}"""))
        assertEquals(ApiResult.Error("Логин банд аст", 400), repo.appVersion())
        // Status code to the message expected when the body gives none; for 500 the code is
        // written into the text.
        val byCode = mapOf(
            401 to "Воридшавӣ лозим аст",
            404 to "Маълумот ёфт нашуд",
            422 to "Маълумоти воридшуда нодуруст аст",
            429 to "Хеле зиёд кӯшиш кардед — каме сабр кунед",
            503 to "Хидмат ҳоло муваққатан дастрас нест",
            500 to "Хатогии сервер (500)",
        )
        for ((code, message) in byCode) {
            // A body without a usable error field falls back to the status code's message.
            server.enqueue(MockResponse().setResponseCode(code).setBody("""{"error":""}"""))
            assertEquals(ApiResult.Error(message, code), repo.appVersion())
        }
        // With the server down, the connection is refused and no HTTP status exists.
        server.shutdown()
        val refused = repo.appVersion() as ApiResult.Error
        assertTrue(refused.message, refused.message.contains("Failed to connect"))
        // So the Error carries the exception's text and a null code.
        assertEquals(null, refused.code)
    }
}
