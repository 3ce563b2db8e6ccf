/*
 * Holds moderation state for the UI: the blocked-user list plus loading and busy flags, exposed as
 * read-only StateFlows over private mutable ones. Each action launches in viewModelScope, raises
 * its flag, awaits one repository call, then lowers the flag. Results reach callers through the
 * blocked list or onDone callbacks.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.CommentUser

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ModerationViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private val _blocked = MutableStateFlow<List<CommentUser>>(emptyList())
    val blocked: StateFlow<List<CommentUser>> = _blocked.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    fun loadBlocked() {
        viewModelScope.launch {
            _loading.value = true
            val r = repo.blockedList()
            // Only a Success replaces the list; on an error the previous list stays and nothing is
            // reported.
            if (r is ApiResult.Success) _blocked.value = r.data
            _loading.value = false
        }
    }

    fun report(
        type: String,
        id: Int,
        reason: String,
        note: String,
        onDone: (error: String?, hidden: Boolean) -> Unit,
    ) {
        viewModelScope.launch {
            _busy.value = true
            // On success, hidden comes from the response; an error always passes false.
            when (val r = repo.report(type, id, reason, note)) {
                is ApiResult.Success -> onDone(null, r.data.hidden)
                is ApiResult.Error -> onDone(r.message, false)
                // A Loading result ends without calling onDone, so the caller gets no answer here.
                ApiResult.Loading -> Unit
            }
            _busy.value = false
        }
    }

    fun setBlocked(userId: Int, blocked: Boolean, onDone: (String?) -> Unit = {}) {
        viewModelScope.launch {
            _busy.value = true
            // The whole returned list replaces the local one, rather than one entry being added or
            // removed.
            when (val r = repo.setBlocked(userId, blocked)) {
                is ApiResult.Success -> { _blocked.value = r.data; onDone(null) }
                is ApiResult.Error -> onDone(r.message)
                ApiResult.Loading -> Unit
            }
            _busy.value = false
        }
    }
}
