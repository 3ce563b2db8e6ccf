package cc.cd.futbolizinda.push

import android.content.Context
import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Gelen FCM bildirimi VEYA App Links tıklamasını bekleyen hedefe çevirir.
 */
object PushRouter {
    sealed class Target {
        data class Match(val id: String) : Target()
        data class News(val slug: String) : Target()
        /** Rota adıyla hedef; [tab] varsayılan olarak false. */
        data class Route(val route: String, val tab: Boolean = false) : Target()
        /** Slug'ı verilen video. */
        data class Video(val slug: String) : Target()
        /** Sohbet hedefi — hedef mesaj id'si. */
        data class Chat(val messageId: String) : Target()
        /** Pozitif id'li duel. */
        data class Duel(val id: Int) : Target()
    }

    private val _pending = MutableStateFlow<Target?>(null)
    val pending: StateFlow<Target?> = _pending.asStateFlow()

    const val EXTRA_MATCH = "fz_open_match"
    const val EXTRA_NEWS = "fz_open_news"
    const val EXTRA_LINK_TYPE = "fz_link_type"
    const val EXTRA_LINK_ID = "fz_link_id"

    /** Intent'teki App Links verisini veya FCM extra'larını işle. Idempotent. */
    fun handle(intent: Intent?) {
        if (intent == null) return

        // App Links VIEW intent'i
        if (intent.action == Intent.ACTION_VIEW) {
            val data = intent.data
            if (data != null && (data.scheme == "https" || data.scheme == "http")) {
                val target = DeepLinks.parse(data)
                if (target != null) {
                    _pending.value = target
                }
                // Intent verisini temizle ki ikinci kez tetiklenmesin
                intent.data = null
                return
            }
        }

        // FCM data payload extra'ları
        val matchId = intent.getStringExtra(EXTRA_MATCH)
        val newsSlug = intent.getStringExtra(EXTRA_NEWS)
        val linkType = intent.getStringExtra(EXTRA_LINK_TYPE)
        val linkId = intent.getStringExtra(EXTRA_LINK_ID).orEmpty()
        val target = when {
            linkType == "chat" -> Target.Chat(linkId)
            // Yalnızca pozitif sayısal id'li duel; aksi halde diğer kurallara düşer.
            linkType == "duel" && (linkId.toIntOrNull() ?: 0) > 0 ->
                Target.Duel(linkId.toInt())
            linkType == "feedback" -> Target.Route("feedback")
            linkType == "video" && linkId.isNotBlank() -> Target.Video(linkId)
            matchId != null && matchId.isNotBlank() -> Target.Match(matchId)
            newsSlug != null && newsSlug.isNotBlank() -> Target.News(newsSlug)
            else -> return
        }
        _pending.value = target
        intent.removeExtra(EXTRA_MATCH)
        intent.removeExtra(EXTRA_NEWS)
        intent.removeExtra(EXTRA_LINK_TYPE)
        intent.removeExtra(EXTRA_LINK_ID)
    }

    /** Bekleyen hedefi tüket (rotaya uygulandıktan sonra). */
    fun consumed() {
        _pending.value = null
    }

    /**
     * http(s) URL'leri deep-link olarak çözmeyi dener. Uygulamaya karşılık
     * gelmeyen ya da http(s) dışı URL'ler ACTION_VIEW ile dışarıda açılır.
     */
    fun openUrl(context: Context, url: String) {
        val uri = try { Uri.parse(url.trim()) } catch (e: Exception) { return }
        val scheme = uri.scheme
        val target = if (scheme == "https" || scheme == "http") DeepLinks.parse(uri) else null
        if (target != null) {
            _pending.value = target
        } else {
            try {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                )
            } catch (_: Exception) {
                // Açacak uygulama yoksa sessizce yut.
            }
        }
    }
}
