/*
 * Keeps a like/dislike widget's counts and the user's own vote. bind fetches them once for each
 * type, id and user combination. vote updates the counts locally at once, then replaces them with
 * the server's reply, or restores the earlier snapshot on error. vote returns immediately while
 * busy is true.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.ReactionResponse
import cc.cd.futbolizinda.network.dto.UserDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * VM виджета лайков/дизлайков.
 */
class ReactionViewModel(
    private val repo: FootballRepository,
    tokenStore: TokenStore,
) : ViewModel() {

    val user: StateFlow<UserDto?> = tokenStore.userFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Holds a default ReactionResponse until bind's fetch succeeds. A failed fetch leaves it
     * unchanged.
     */
    private val _state = MutableStateFlow(ReactionResponse())
    val state: StateFlow<ReactionResponse> = _state.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    // загрузку с сервера делаем один раз на (type,id,userId)
    private var key: String = ""

    fun bind(type: String, id: Int, userId: Int?) {
        // Including userId means a change of user produces a new key and a fresh fetch. A null
        // userId appears as "null" in the key.
        val k = "$type/$id/$userId"
        if (k == key) return
        // The key is stored before the fetch, so a failed fetch is not retried for the same key.
        key = k
        viewModelScope.launch {
            val r = repo.reaction(type, id)
            if (r is ApiResult.Success) _state.value = r.data
        }
    }

    fun vote(type: String, id: Int, value: Int) {
        if (_busy.value) return
        // This snapshot is what gets restored if the request fails.
        val before = _state.value
        // оптимистично — пересчитываем числа сами до ответа сервера
        val newMy = if (before.myVote == value) 0 else value
        // Example: with myVote 1 and 10 likes, pressing 1 gives newMy 0 and 9 likes. With myVote
        // -1, pressing 1 takes one dislike away and adds one like.
        _state.value = before.copy(
            likes = before.likes - (if (before.myVote == 1) 1 else 0) + (if (newMy == 1) 1 else 0),
            dislikes = before.dislikes - (if (before.myVote == -1) 1 else 0) + (if (newMy == -1) 1 else 0),
            myVote = newMy,
        )
        viewModelScope.launch {
            _busy.value = true
            // The pressed value is sent, not the computed newMy.
            when (val r = repo.react(type, id, value)) {
                is ApiResult.Success -> _state.value = r.data      // сервер единственный источник правды
                is ApiResult.Error -> _state.value = before        // откат при ошибке
                ApiResult.Loading -> Unit
            }
            _busy.value = false
        }
    }
}
