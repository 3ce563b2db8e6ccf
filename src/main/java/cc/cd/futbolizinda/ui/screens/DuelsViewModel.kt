/*
 * Exposes read-only StateFlows for a DuelList, a user search result and loading, busy and
 * searching flags, each set by coroutines in viewModelScope that call FootballRepository. load
 * fetches the list, search debounces and cancels earlier queries, and createLink and action send a
 * duelsAction and replace the list with the one it returns. Calls to createLink or action made
 * while busy is set return at once without invoking onDone.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.CommentUser
import cc.cd.futbolizinda.network.dto.DuelList

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DuelsViewModel(private val repo: FootballRepository, private val tokenStore: TokenStore): ViewModel() {
    private var searchJob: Job? = null
    private val _list = MutableStateFlow<DuelList?>(null); val list: StateFlow<DuelList?> = _list.asStateFlow()
    private val _loading = MutableStateFlow(false); val loading: StateFlow<Boolean> = _loading.asStateFlow()
    private val _busy = MutableStateFlow(false); val busy: StateFlow<Boolean> = _busy.asStateFlow()
    private val _found = MutableStateFlow<List<CommentUser>>(emptyList()); val found: StateFlow<List<CommentUser>> = _found.asStateFlow()
    private val _searching = MutableStateFlow(false); val searching: StateFlow<Boolean> = _searching.asStateFlow()

    fun load() {
        viewModelScope.launch { _loading.value = true
            (repo.duels().let { if (it is ApiResult.Success) _list.value = it.data })
            _loading.value = false }
    }

    fun search(q: String) {
        // Cancelling first ensures an older, slower query cannot overwrite the results of the
        // newest one.
        searchJob?.cancel()
        val t = q.trim()
        // Trimmed text under two characters, e.g. " a " becomes "a", clears results right away
        // without querying.
        if (t.length < 2) { _found.value = emptyList(); _searching.value = false; return }
        searchJob = viewModelScope.launch {
            // debounce keystrokes before querying
            delay(350); _searching.value = true
            val r = repo.duelSearch(t)
            // Errors show as an empty result rather than keeping stale matches.
            _found.value = if (r is ApiResult.Success) r.data else emptyList()
            _searching.value = false
        }
    }

    fun createLink(onDone: (Int, String?, String?) -> Unit) {
        if (_busy.value) return
        viewModelScope.launch { _busy.value = true
            // Success reports the new id and url with a null error; Error reports id 0, a null url
            // and the message; Loading never calls onDone.
            when (val r = repo.duelsAction("link")) {
                is ApiResult.Success -> { _list.value = r.data.list; onDone(r.data.id, r.data.url, null) }
                is ApiResult.Error -> onDone(0, null, r.message)
                ApiResult.Loading -> {}
            }
            _busy.value = false }
    }

    /** onDone gets error message (null on success). */
    fun action(action: String, id: Int? = null, userId: Int? = null, onDone: (String?) -> Unit = {}) {
        if (_busy.value) return
        viewModelScope.launch { _busy.value = true
            // On Error the existing list is left unchanged and only the message is reported.
            when (val r = repo.duelsAction(action, id, userId)) {
                is ApiResult.Success -> { _list.value = r.data.list; onDone(null) }
                is ApiResult.Error -> onDone(r.message)
                ApiResult.Loading -> {}
            }
            _busy.value = false }
    }
}
