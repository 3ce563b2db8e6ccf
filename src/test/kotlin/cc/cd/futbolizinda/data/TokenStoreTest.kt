/*
 * Checks under Robolectric that TokenStore keeps a session's token and user. clearSession must
 * drop both while keeping the theme mode set before it.
 */
package cc.cd.futbolizinda.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import cc.cd.futbolizinda.network.dto.UserDto
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TokenStoreTest {

    @Test
    fun savesAndClearsSessionKeepingThemeMode() = runBlocking {
        val store = TokenStore(ApplicationProvider.getApplicationContext())
        // Set before the session, so the last assertion shows that clearing a session leaves it
        // alone.
        store.setThemeMode("dark")
        store.saveSession("tok-1", UserDto(id = 7, fullName = "Фарид", username = "farid"))
        assertEquals("tok-1", store.currentToken())
        // first() reads the user saved just now.
        assertEquals("farid", store.userFlow.first()?.username)

        store.clearSession()
        assertNull(store.currentToken())
        assertNull(store.userFlow.first())
        assertEquals("dark", store.themeModeFlow.first())
    }
}
