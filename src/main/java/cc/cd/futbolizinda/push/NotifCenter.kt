package cc.cd.futbolizinda.push

import android.content.Context
import cc.cd.futbolizinda.FutboliZindaApp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Okunmamış bildirim sayısının uygulama geneli paylaşımlı akışı.
 */
object NotifCenter {
    private val _unread = MutableStateFlow(0)
    val unread: StateFlow<Int> = _unread.asStateFlow()

    /** Sunucudan sessiz yeniden sayım. Oturum yoksa 0'a çeker. Hata → sessiz. */
    suspend fun refresh(context: Context) {
        val app = context.applicationContext as FutboliZindaApp
        if (app.tokenStore.currentToken().isNullOrBlank()) {
            _unread.value = 0
            return
        }
        runCatching { app.apiClient.service.notificationsCount().unread }
            .onSuccess { _unread.value = it }
    }

    /** Sayıyı doğrudan ayarlar; negatif değerler 0'a çekilir. */
    fun set(n: Int) { _unread.value = n.coerceAtLeast(0) }

    /** Sunucuya gitmeden +1. */
    fun bump() { _unread.value = _unread.value + 1 }
}
