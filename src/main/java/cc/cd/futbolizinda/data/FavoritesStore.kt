/*
 * Keeps favourite teams as one JSON string, and notification toggles, subscribed topics and a
 * permission-asked flag as separate keys in a preferences DataStore. Reads are flows mapped from
 * the store's data, and the suspend getters take their first value. Team changes go add or remove,
 * then teams(), then setTeams, which dedupes, encodes and then requests a widget update. The other
 * setters only write their keys.
 */
package cc.cd.futbolizinda.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import cc.cd.futbolizinda.widget.FzMatchesWidget
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * The delegate yields one DataStore per file name, so every FavoritesStore instance reads and
 * writes the same preferences.
 */
val Context.favStore: DataStore<Preferences> by preferencesDataStore(name = "fz_favorites")

/**
 * DataStore-backed persistence for the user's favorited teams and
 * notification preferences. All public APIs return Flow / suspend so the
 * UI can react to changes.
 */
class FavoritesStore(private val context: Context) {

    // Stored entries with extra fields still decode, and missing name or crest fall back to
    // FavTeam's defaults.
    private val json = Json { ignoreUnknownKeys = true }
    private val listSer = ListSerializer(FavTeam.serializer())

    // ── Flows ────────────────────────────────────────────────────────────
    val teamsFlow: Flow<List<FavTeam>> = context.favStore.data.map { p ->
        val raw = p[PreferenceKeys.TEAMS] ?: return@map emptyList()
        // Malformed JSON reads as no favourites instead of failing the flow, and the next setTeams
        // overwrites it.
        runCatching { json.decodeFromString(listSer, raw) }.getOrElse { emptyList() }
    }

    // These fallbacks match PushPrefs' defaults, so keep the two in step: with nothing stored,
    // halftime alone is off.
    val prefsFlow: Flow<PushPrefs> = context.favStore.data.map { p ->
        PushPrefs(
            goals    = p[PreferenceKeys.GOALS] ?: true,
            start    = p[PreferenceKeys.START] ?: true,
            halftime = p[PreferenceKeys.HT]    ?: false,
            end      = p[PreferenceKeys.END]   ?: true,
            news     = p[PreferenceKeys.NEWS]  ?: true,
        )
    }

    // ── Accessors ────────────────────────────────────────────────────────
    suspend fun teams(): List<FavTeam> = teamsFlow.first()
    suspend fun prefs(): PushPrefs     = prefsFlow.first()

    // Replaces the whole stored list, deduped in the same edit so the stored JSON never has
    // repeated ids, then refreshes the matches widget.
    suspend fun setTeams(list: List<FavTeam>) {
        context.favStore.edit { p ->
            // Dedupe by team id, preserving insertion order
            val deduped = list.distinctBy { it.id }
            p[PreferenceKeys.TEAMS] = json.encodeToString(listSer, deduped)
        }
        FzMatchesWidget.requestUpdate(context)
    }

    // With stored ids [A, B], adding B returns early with no write and no widget refresh, while
    // adding C stores [A, B, C].
    suspend fun add(team: FavTeam) {
        val cur = teams()
        if (cur.any { it.id == team.id }) return
        setTeams(cur + team)
    }

    // An unknown id still rewrites the same list and triggers a widget refresh.
    suspend fun remove(teamId: String) {
        setTeams(teams().filterNot { it.id == teamId })
    }

    // Writes all five toggles in one edit but, unlike setTeams, does not refresh the widget.
    suspend fun setPrefs(p: PushPrefs) {
        context.favStore.edit {
            it[PreferenceKeys.GOALS]     = p.goals
            it[PreferenceKeys.START]     = p.start
            it[PreferenceKeys.HT]        = p.halftime
            it[PreferenceKeys.END]       = p.end
            it[PreferenceKeys.NEWS]      = p.news
        }
    }

    /** Topic strings recorded as currently subscribed. */
    suspend fun subscribedTopics(): Set<String> =
        context.favStore.data.first()[PreferenceKeys.SUBSCRIBED] ?: emptySet()

    // Replaces the recorded set rather than merging with it.
    suspend fun setSubscribedTopics(topics: Set<String>) {
        context.favStore.edit { it[PreferenceKeys.SUBSCRIBED] = topics }
    }

    // False until setAskedPermission runs, and nothing here sets it back.
    suspend fun askedPermission(): Boolean =
        context.favStore.data.first()[PreferenceKeys.ASKED_PERMISSION] ?: false

    suspend fun setAskedPermission() {
        context.favStore.edit { it[PreferenceKeys.ASKED_PERMISSION] = true }
    }

    // The key names are what is on disk, so renaming one makes older stored values unreadable.
    private object PreferenceKeys {
        val TEAMS           = stringPreferencesKey("teams_json")
        val GOALS           = booleanPreferencesKey("p_goals")
        val START           = booleanPreferencesKey("p_start")
        val HT              = booleanPreferencesKey("p_ht")
        val END             = booleanPreferencesKey("p_end")
        val NEWS            = booleanPreferencesKey("p_news")
        val SUBSCRIBED      = stringSetPreferencesKey("subscribed_topics")
        val ASKED_PERMISSION = booleanPreferencesKey("asked_notif_perm")
    }
}
