/*
 * Keeps the login token and user, a theme choice and a per-install device id in one Preferences
 * DataStore, exposing them as flows that emit again on every change. The user is stored as JSON
 * text. saveSession writes token and user in one edit, while clearSession drops both but keeps
 * theme and device id. Reads use the flows or one-shot helpers that take the current value.
 */
package cc.cd.futbolizinda.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import cc.cd.futbolizinda.network.dto.UserDto
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/** The session store: one DataStore per process, beside favStore. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "fz_session")

class TokenStore(private val context: Context) {

    // Lets stored user JSON that carries fields UserDto lacks still decode.
    private val json = Json { ignoreUnknownKeys = true }

    val tokenFlow: Flow<String?> = context.dataStore.data.map { it[Keys.TOKEN] }

    val userFlow: Flow<UserDto?> = context.dataStore.data.map { prefs ->
        val encoded = prefs[Keys.USER_JSON] ?: return@map null
        try {
            json.decodeFromString(UserDto.serializer(), encoded)
        } catch (e: Exception) {
            null
        }
    }

    /** İlk çağıranda üretilir, diskte sabitlenir; sonra hep aynı döner. */
    suspend fun deviceId(): String {
        // Once an id is stored, this returns it without starting an edit.
        val existing = context.dataStore.data.first()[Keys.DEVICE_ID]
        if (existing != null) return existing
        var fresh = ""
        // Read again inside the edit, which DataStore runs one at a time, so a second first call
        // gets the id that the first one stored.
        context.dataStore.edit {
            fresh = it[Keys.DEVICE_ID] ?: UUID.randomUUID().toString().also { id -> it[Keys.DEVICE_ID] = id }
        }
        return fresh
    }

    // With nothing saved, the mode reads as "system".
    val themeModeFlow: Flow<String> = context.dataStore.data.map { it[Keys.THEME_MODE] ?: "system" }

    suspend fun currentToken(): String? = tokenFlow.first()

    suspend fun setThemeMode(mode: String) {
        context.dataStore.edit { it[Keys.THEME_MODE] = mode }
    }

    suspend fun saveSession(token: String, user: UserDto) {
        context.dataStore.edit {
            it[Keys.TOKEN] = token
            // Encoded with the same Json instance that userFlow decodes with.
            it[Keys.USER_JSON] = json.encodeToString(UserDto.serializer(), user)
        }
    }

    suspend fun updateUser(user: UserDto) {
        context.dataStore.edit {
            it[Keys.USER_JSON] = json.encodeToString(UserDto.serializer(), user)
        }
    }

    suspend fun clearSession() {
        context.dataStore.edit {
            it.remove(Keys.TOKEN)
            it.remove(Keys.USER_JSON)
        }
    }

    private object Keys {
        /**
         * These strings are the stored names, so changing one leaves earlier saved values unread.
         */
        val TOKEN = stringPreferencesKey("api_token")
        val USER_JSON = stringPreferencesKey("user_json")
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val DEVICE_ID = stringPreferencesKey("device_id")
    }
}
