/*
 * Holds one match's prediction for the screen and lets the user vote on it. bind loads the
 * prediction whenever the match or user changes, keeping only one load running. pick sends a vote,
 * raises busy around the request, and stores either the server's answer or an error message. Both
 * methods write the same state flow, so whichever finishes last wins.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.PredictionResponse
import cc.cd.futbolizinda.network.dto.UserDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Прогноз на матч: загрузка и голосование. */
class PredictionViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    /**
     * Follows the stored user only while the screen observes it, keeping it 5 s after the last
     * subscriber leaves; null until the store emits.
     */
    val user: StateFlow<UserDto?> = tokenStore.userFlow.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), null,
    )

    private val _state = MutableStateFlow<PredictionResponse?>(null)
    val state: StateFlow<PredictionResponse?> = _state.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private var key = ""
    private var loadJob: Job? = null

    /** Загрузить на новом матче/пользователе. */
    fun bind(matchId: String, userId: Int?) {
        // Match "42" with user 7 gives "42/7", and no user gives "42/null", so logging in reloads
        // the same match without clearing its prediction.
        val k = "$matchId/$userId"
        if (k == key) return
        // Another match drops the previous match's prediction, so a failed load shows none.
        if (key.substringBefore('/') != matchId) _state.value = null
        key = k
        // Only the newest pair's load may write its answer.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val r = repo.prediction(matchId)
            // Errors and Loading are ignored, so the previous prediction, or null after a match
            // change, stays shown.
            if (r is ApiResult.Success) _state.value = r.data
        }
    }

    /** Голосовать. */
    fun pick(matchId: String, pick: String) {
        // Taps while a vote is in flight are dropped, not queued.
        if (_busy.value) return
        viewModelScope.launch {
            _busy.value = true; _error.value = null
            when (val r = repo.predict(matchId, pick)) {
                is ApiResult.Success -> _state.value = r.data
                is ApiResult.Error -> {
                    _error.value = r.message
                    // Матч уже начался: прогноз закрыт
                    if (r.message.contains("сар шуд")) _state.value = _state.value?.copy(open = false)
                }
                ApiResult.Loading -> {}
            }
            _busy.value = false
        }
    }
}
