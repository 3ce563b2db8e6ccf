package cc.cd.futbolizinda.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log

import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.data.FavTeam
import cc.cd.futbolizinda.network.dto.FavTeamDto
import cc.cd.futbolizinda.network.dto.FavoritesRequest
import cc.cd.futbolizinda.network.dto.PushRegisterRequest

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Push handling on top of FCM topics. Every FCM call is guarded so a build
 *  without Firebase runs without push. */
object PushManager {
    private const val TAG = "FzPush"
    /**
     * SupervisorJob keeps one failed launch from cancelling later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val topicLock = Mutex() // serializes syncTopics runs

    const val CH_MATCHES = "fz_matches" // matches of favourite teams
    const val CH_NEWS = "fz_news"       // news

    /** True when a FirebaseApp has been initialized; any Throwable means no push. */
    fun isAvailable(context: Context): Boolean = try {
        FirebaseApp.getApps(context).isNotEmpty()
    } catch (_: Throwable) {
        false
    }

    private fun app(context: Context) =
        context.applicationContext as FutboliZindaApp

    fun onAppStart(context: Context) {
        ensureChannels(context)
        // Server favourites are merged before topics are synced, so topics cover teams added on
        // other devices.
        scope.launch {
            syncWithServer(context)
            registerToken(context)
        }
    }

    fun ensureChannels(context: Context) {
        // Channels exist only from API 26. Recreating an existing channel only updates its name
        // and description.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        nm.createNotificationChannel(
            NotificationChannel(
                CH_MATCHES, "Бозиҳои дастаҳои ман", NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Гол, оғоз ва анҷоми бозиҳо"
                enableVibration(true)
            }
        )
        nm.createNotificationChannel(
            NotificationChannel(
                CH_NEWS, "Хабарҳо", NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Хабарҳои муҳими футбол"
            }
        )
    }

    // Listener bridge: resumes with the task's result, or null when it failed.
    private suspend fun <T : Any> awaitOrNull(task: Task<T>): T? =
        suspendCancellableCoroutine { cont ->
            task.addOnCompleteListener {
                // Skips resuming when the waiting coroutine was cancelled. The FCM task itself
                // keeps running.
                if (cont.isActive) {
                    cont.resume(if (it.isSuccessful) it.result else null)
                }
            }
        }

    private suspend fun awaitOk(task: Task<*>): Boolean =
        suspendCancellableCoroutine { cont ->
            task.addOnCompleteListener { if (cont.isActive) cont.resume(it.isSuccessful) }
        }

    /** Reconcile FCM topic subscriptions with local prefs. Serialized and
     *  incremental: the persisted set only gains topics whose subscribe call
     *  succeeded and only loses topics whose unsubscribe call succeeded. */
    suspend fun syncTopics(context: Context) {
        if (!isAvailable(context)) return
        // The Mutex is not reentrant, so nothing inside this block may call syncTopics again.
        topicLock.withLock {
            val store = app(context).favorites
            val prefs = store.prefs()
            // Keep only letters, digits, '_' and '-' of the team id.
            val wanted = buildSet {
                add("all")
                if (prefs.news) add("news")
                store.teams().forEach { t ->
                    val id = buildString {
                        t.id.forEach { c ->
                            if (c.isLetterOrDigit() || c == '_' || c == '-') append(c)
                        }
                    }
                    // Ids that differ only in stripped characters map to one topic, and the set
                    // keeps it once. An id with no kept characters becomes "team_".
                    add("team_$id")
                }
            }
            val current = store.subscribedTopics()
            val fm = try {
                FirebaseMessaging.getInstance()
            } catch (e: Throwable) {
                Log.w(TAG, "FCM", e)
                // This leaves the persisted set untouched, so a later sync starts from the same
                // state.
                return@withLock
            }
            val confirmed = current.toMutableSet()
            // A topic enters the persisted set only after FCM confirms the subscribe, so a failed
            // call stays in wanted - current and is retried on the next sync.
            for (t in wanted - current) if (awaitOk(fm.subscribeToTopic(t))) confirmed += t
            // A failed unsubscribe keeps the topic in the set, so the next sync retries it.
            for (t in current - wanted) if (awaitOk(fm.unsubscribeFromTopic(t))) confirmed -= t
            store.setSubscribedTopics(confirmed)
        }
    }

    /** FCM rotated the token: all topics must be re-subscribed on the new one. */
    fun onNewToken(context: Context, token: String) {
        scope.launch {
            // Emptying the persisted set makes every wanted topic count as new, so syncTopics
            // subscribes all of them on the new token. Under the lock, so a sync still running
            // cannot write its old set over the emptied one.
            topicLock.withLock { app(context).favorites.setSubscribedTopics(emptySet()) }
            syncTopics(context)
            sendToken(context, token)
        }
    }

    private suspend fun registerToken(context: Context) {
        if (!isAvailable(context)) return
        val token = try {
            awaitOrNull(FirebaseMessaging.getInstance().token)
        } catch (_: Throwable) {
            null
        } ?: return
        sendToken(context, token)
    }

    private suspend fun sendToken(context: Context, token: String) {
        runCatching {
            app(context).apiClient.service.pushRegister(PushRegisterRequest(token))
        }.onFailure { Log.w(TAG, "register", it) }
    }

    suspend fun syncWithServer(context: Context) {
        val a = app(context)
        val local = a.favorites.teams()

        // Merge the server's favourites into the local list.
        runCatching {
            val svc = a.apiClient.service
            val server = svc.favorites().items.map {
                FavTeam(it.teamId, it.teamName, it.crest)
            }
            // Local entries come first, so on a shared id distinctBy keeps the local copy.
            val merged = (local + server).distinctBy { it.id }
            // A different size means the server added ids, so prefs are written only when
            // something changed.
            if (merged.size != local.size) a.favorites.setTeams(merged)

            // Push local-only teams up.
            val serverIds = server.map { it.id }.toSet()
            // This compares the pre-merge local list, so only teams the server lacks are sent up.
            val missing = local.filter { it.id !in serverIds }
            if (missing.isNotEmpty()) {
                svc.favoritesAction(
                    FavoritesRequest(
                        action = "sync",
                        teams = missing.map { FavTeamDto(it.id, it.name, it.crest) }
                    )
                )
            }
        }.onFailure { Log.w(TAG, "favorites sync", it) }

        // Runs even when the server sync failed.
        syncTopics(context)
    }

    /** Add a team: local + FCM topic immediately, server best-effort. */
    suspend fun addTeam(context: Context, team: FavTeam) {
        val a = app(context)
        // Saved locally first so syncTopics subscribes the new team. A server failure is ignored.
        a.favorites.add(team)
        syncTopics(context)
        runCatching {
            a.apiClient.service.favoritesAction(
                FavoritesRequest(action = "add", teamId = team.id, teamName = team.name, crest = team.crest)
            )
        }
    }

    suspend fun removeTeam(context: Context, teamId: String) {
        val a = app(context)
        a.favorites.remove(teamId)
        syncTopics(context)
        runCatching {
            a.apiClient.service.favoritesAction(
                FavoritesRequest(action = "remove", teamId = teamId)
            )
        }
    }
}
