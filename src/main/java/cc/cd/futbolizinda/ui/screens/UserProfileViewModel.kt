/*
 * Loads a public user profile by key into one UiState flow and lets the screen flip the block
 * status of the shown user. load skips a repeat request for the same key unless forced, then
 * replaces the whole state with either the fetched user and flags or an error. toggleBlock reads
 * the user and block flag from that state, so it does nothing until a load has succeeded. It
 * reports the outcome through a callback, where null means success and a string is the error
 * message.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.PublicUser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class UserProfileViewModel(
  private val repo: FootballRepository,
  private val tokenStore: TokenStore,
) : ViewModel() {

    data class UiState(
        val loading: Boolean = true,
        val user: PublicUser? = null,
        val isMe: Boolean = false,
        val isBlocked: Boolean = false,
        val blockBusy: Boolean = false,
        val error: String? = null,
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    private var loadedKey: String? = null
    fun load(key: String, force: Boolean = false) {
        // The check runs before any coroutine starts, so calling load twice with the same key
        // sends one request; force = true skips the check to refresh.
        if (!force && loadedKey == key) return
        loadedKey = key
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            // Success and error each build a fresh UiState instead of copying, so a previous user,
            // error or blockBusy flag is cleared.
            when (val r = repo.publicUser(key)) {
                is ApiResult.Success -> _state.value = UiState(
                    loading = false,
                    user = r.data.user,
                    isMe = r.data.isMe,
                    isBlocked = r.data.isBlocked,
                )
                is ApiResult.Error -> _state.value =
                    UiState(loading = false, error = r.message)
                ApiResult.Loading -> Unit
            }
        }
    }

    fun toggleBlock(onDone: (String?) -> Unit) {
        val u = _state.value.user ?: return
        // The requested value is the opposite of the current flag, e.g. isBlocked = false sends
        // true.
        val target = !_state.value.isBlocked
        viewModelScope.launch {
            _state.value = _state.value.copy(blockBusy = true)
            when (val r = repo.setBlocked(u.id, target)) {
                is ApiResult.Success -> {
                    // isBlocked changes only after the repository reports success, so after an
                    // error it keeps its old value.
                    _state.value = _state.value.copy(blockBusy = false, isBlocked = target)
                    onDone(null)
                }
                is ApiResult.Error -> {
                    _state.value = _state.value.copy(blockBusy = false)
                    onDone(r.message)
                }
                ApiResult.Loading -> Unit
            }
        }
    }

}
