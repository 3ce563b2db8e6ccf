/*
 * Holds the chat screen's state as StateFlows and keeps the message list in step with the
 * repository. ensureLoaded fetches the newest ten messages once per user id. After that, poll runs
 * under a mutex and asks for messages after the last id plus deletions and reactions since the
 * first id, while loadOlder pages backward from the first id. Every insert or deletion goes
 * through merge, which keys messages by id and re-sorts them ascending, so the list stays oldest
 * to newest without duplicates. Sends attach the current reply target's id and clear it on
 * success.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.ChatMessage
import cc.cd.futbolizinda.network.dto.ChatReaction
import cc.cd.futbolizinda.network.dto.ChatStats
import cc.cd.futbolizinda.network.dto.UserDto

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import okhttp3.MultipartBody

class ChatViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore
) : ViewModel() {

    /**
     * Shared while collected and kept for five seconds after the last collector leaves; null until
     * the token store emits.
     */
    val user: StateFlow<UserDto?> =
        tokenStore.userFlow.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages = _messages.asStateFlow()

    private val _stats = MutableStateFlow(ChatStats())
    val stats = _stats.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading = _loading.asStateFlow()

    private val _sending = MutableStateFlow(false)
    val sending = _sending.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error = _error.asStateFlow()

    private val _replyTo = MutableStateFlow<ChatMessage?>(null)
    val replyTo = _replyTo.asStateFlow()

    /**
     * Starts true so loadOlder can run before the first page shows whether more history exists.
     */
    private val _hasOlder = MutableStateFlow(true)
    val hasOlder = _hasOlder.asStateFlow()

    /**
     * Value from the last chat response; poll sends it back and replaces it only when a response
     * carries a new one.
     */
    private var rts: String? = null
    // Üst üste binen poll çağrılarını sıraya sokan kilit.
    private val lock = Mutex()
    /**
     * -1 marks the unloaded state, in which poll returns at once; any non-null user id differs
     * from it and triggers a load.
     */
    private var loadedFor: Int? = -1
    private var loadingOlder = false

    fun ensureLoaded(userId: Int?) {
        // A null user resets to the unloaded state and empties the list, so the next non-null id
        // reloads from scratch.
        if (userId == null) {
            loadedFor = -1
            _messages.value = emptyList()
            return
        }
        // loadedFor is set before the fetch launches, so later calls for the same id are ignored
        // even if this fetch fails.
        if (loadedFor == userId) return
        loadedFor = userId
        viewModelScope.launch {
            _loading.value = true
            when (val r = repo.chat(limit = 10)) {
                is ApiResult.Success -> {
                    _messages.value = r.data.items
                    rts = r.data.rts
                    // A full page of 10 implies more history may exist; for example, 7 items sets
                    // hasOlder false and stops loadOlder.
                    _hasOlder.value = r.data.items.size >= 10
                    r.data.stats?.let { _stats.value = it }
                    _error.value = null
                }
                is ApiResult.Error -> _error.value = r.message
                ApiResult.Loading -> Unit
            }
            _loading.value = false
        }
    }

    // Yeni mesajları, silinenleri ve reaksiyon değişikliklerini çekip listeye işler.
    suspend fun poll() {
        if (loadedFor == -1) return
        lock.withLock {
            // With an empty list, last is 0 so all messages are requested, and first is null.
            val last = _messages.value.lastOrNull()?.id ?: 0
            val first = _messages.value.firstOrNull()?.id
            when (val r = repo.chat(after = last, since = first, rts = rts)) {
                is ApiResult.Success -> {
                    merge(r.data.items, r.data.deleted)
                    applyReactions(r.data.reactions)
                    // Keeps the previous value when the response carries none.
                    r.data.rts?.let { rts = it }
                }
                is ApiResult.Error -> Unit
                ApiResult.Loading -> Unit
            }
        }
    }

    fun loadOlder() {
        // There is no anchor to page from when the list is empty.
        val first = _messages.value.firstOrNull()?.id ?: return
        if (loadingOlder || !_hasOlder.value) return
        loadingOlder = true
        viewModelScope.launch {
            when (val r = repo.chat(before = first, limit = 10)) {
                is ApiResult.Success -> {
                    _hasOlder.value = r.data.items.size >= 10
                    merge(r.data.items)
                }
                else -> {}
            }
            // Cleared after either outcome, so a failed page can be requested again.
            loadingOlder = false
        }
    }

    fun setReply(m: ChatMessage?) { _replyTo.value = m }

    // Reaksiyon haritası zaten yüklenmiş mesajlara uygulanır.
    private fun applyReactions(map: Map<String, List<ChatReaction>>) {
        if (map.isEmpty()) return
        _messages.value = _messages.value.map { m ->
            val rx = map[m.id.toString()] ?: return@map m
            m.copy(reactions = rx)
        }
    }

    fun react(id: Int, emoji: String) {
        viewModelScope.launch {
            when (val r = repo.chatReact(id, emoji)) {
                is ApiResult.Success -> applyReactions(mapOf(id.toString() to r.data.reactions))
                is ApiResult.Error -> _error.value = r.message
                ApiResult.Loading -> Unit
            }
        }
    }

    // Kullanıcının mesajlarını listeden kaldırır; yanıtlanan mesaj onunsa yanıtı temizler.
    fun removeUser(userId: Int) {
        // Only the local list changes; nothing is sent to the repository.
        _messages.value = _messages.value.filterNot { it.user.id == userId }
        if (_replyTo.value?.user?.id == userId) _replyTo.value = null
    }

    /**
     * Hides locally with the same tombstone that a server-side deletion produces.
     */
    fun markHidden(id: Int) { merge(emptyList(), listOf(id)) }

    fun clearError() { _error.value = null }

    private fun merge(items: List<ChatMessage>, deleted: List<Int> = emptyList()) {
        if (items.isEmpty() && deleted.isEmpty()) return
        // Incoming items overwrite existing ones with the same id, so a message seen in several
        // polls appears once.
        val map = _messages.value.associateBy { it.id }.toMutableMap()
        items.forEach { map[it.id] = it }
        // A deleted id that is not in the list is ignored rather than added; a present one becomes
        // a tombstone with an empty body and no media or reactions.
        deleted.forEach { id ->
            map[id]?.let {
                map[id] = it.copy(
                    kind = "deleted",
                    body = "",
                    media = null,
                    canDelete = false,
                    reactions = emptyList()
                )
            }
        }
        // Mesajlar id'ye göre sıralanır.
        _messages.value = map.values.sortedBy { it.id }
    }

    fun sendText(text: String, onSent: () -> Unit) {
        // Input is trimmed first; blank text, or a call made while a send is in flight, is
        // dropped.
        val t = text.trim(); if (t.isEmpty() || _sending.value) return
        viewModelScope.launch {
            _sending.value = true
            when (val r = repo.chatSendText(t, _replyTo.value?.id ?: 0)) {
                is ApiResult.Success -> {
                    // Merging the returned item shows it before the next poll, and merge's id
                    // keying absorbs it if poll returns it again.
                    r.data.item?.let { merge(listOf(it)) }
                    _replyTo.value = null
                    onSent()
                }
                is ApiResult.Error -> _error.value = r.message
                ApiResult.Loading -> Unit
            }
            _sending.value = false
        }
    }

    fun sendMedia(kind: String, part: MultipartBody.Part, caption: String = "", duration: Int = 0, onSent: () -> Unit = {}) {
        viewModelScope.launch {
            _sending.value = true
            // The reply id falls back to 0 when no reply is set, as in sendText.
            when (val r = repo.chatSendMedia(kind, caption, _replyTo.value?.id ?: 0, duration, part)) {
                is ApiResult.Success -> {
                    r.data.item?.let { merge(listOf(it)) }
                    _replyTo.value = null
                    onSent()
                }
                is ApiResult.Error -> _error.value = r.message
                ApiResult.Loading -> Unit
            }
            _sending.value = false
        }
    }

    fun delete(id: Int) {
        viewModelScope.launch {
            // Only a successful delete marks the message locally; failures change no state and set
            // no error.
            if (repo.chatDelete(id) is ApiResult.Success) merge(emptyList(), listOf(id))
        }
    }
}
