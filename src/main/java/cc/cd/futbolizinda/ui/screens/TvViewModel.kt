/*
 * Fetches the TV channel list once at creation and again on each load call. It exposes the list as
 * an ApiResult state, along with the server's flag saying whether channels need a login.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.TvChannel
import cc.cd.futbolizinda.network.dto.UserDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class TvViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private val _state = MutableStateFlow<ApiResult<List<TvChannel>>>(ApiResult.Loading)
    val state: StateFlow<ApiResult<List<TvChannel>>> = _state.asStateFlow()

    private val _requiresLogin = MutableStateFlow(false)
    val requiresLogin: StateFlow<Boolean> = _requiresLogin.asStateFlow()
    /**
     * The user flow is shared eagerly, so it is collected from construction until the view model
     * is cleared, even when no screen is watching.
     */
    val user: StateFlow<UserDto?> =
        tokenStore.userFlow.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    init { load() }

    fun load() {
        viewModelScope.launch {
            _state.value = ApiResult.Loading
            // requiresLogin changes only on success. After an error it keeps its previous value.
            when (val r = repo.tvChannelsInfo()) {
                is ApiResult.Success -> {
                    _requiresLogin.value = r.data.requiresLogin
                    _state.value = ApiResult.Success(r.data.items)
                }
                is ApiResult.Error -> _state.value = r
                // A Loading answer leaves the state at the Loading value set just above.
                ApiResult.Loading -> Unit
            }
        }
    }
}
