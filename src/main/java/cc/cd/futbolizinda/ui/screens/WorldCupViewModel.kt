/*
 * Fetches the world cup data when the model is created and exposes it as one state flow that
 * starts as Loading. Calling reload later refetches the data.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.WorldCupResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WorldCupViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private val _state = MutableStateFlow<ApiResult<WorldCupResponse>>(ApiResult.Loading)
    val state: StateFlow<ApiResult<WorldCupResponse>> = _state.asStateFlow()

    init { reload() }

    fun reload() {
        viewModelScope.launch {
            // The state is reset to Loading before each fetch, so the screen shows progress during
            // a refetch instead of the old result.
            _state.value = ApiResult.Loading
            _state.value = repo.worldCup()
        }
    }
}
