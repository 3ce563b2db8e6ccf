/*
 * Loads the league list as soon as the ViewModel is created and exposes it as a StateFlow; load
 * can be called again to retry.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.LeaguesResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LeaguesListViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {
    private val _state = MutableStateFlow<ApiResult<LeaguesResponse>>(ApiResult.Loading)
    val state: StateFlow<ApiResult<LeaguesResponse>> = _state.asStateFlow()

    init { load() }

    /**
     * No job is kept, so two quick calls run two requests and whichever finishes last sets the
     * state.
     */
    fun load() {
        viewModelScope.launch {
            _state.value = ApiResult.Loading
            _state.value = repo.leagues()
        }
    }
}
