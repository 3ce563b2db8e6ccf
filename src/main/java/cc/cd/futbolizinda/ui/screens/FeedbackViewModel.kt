/*
 * Holds the state for a feedback screen: the signed-in user from the token store, the list of
 * earlier feedback items, and the sending, error and info values. send posts one trimmed message
 * through the repository. On success it shows a notice, runs the caller's callback and reloads the
 * list through load. Each exposed flow is a read-only view of a private mutable one, so only this
 * class changes them.
 */
package cc.cd.futbolizinda.ui.screens

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.BuildConfig
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.FeedbackItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class FeedbackViewModel(private val repo: FootballRepository, tokenStore: TokenStore) : ViewModel() {
    /**
     * user starts as null and follows the token store only while collected, staying active for
     * five seconds after the last collector leaves.
     */
    val user = tokenStore.userFlow.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
    private val _items = MutableStateFlow<List<FeedbackItem>>(emptyList())
    val items = _items.asStateFlow()
    private val _sending = MutableStateFlow(false)
    val sending = _sending.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    val error = _error.asStateFlow()
    private val _info = MutableStateFlow<String?>(null)
    val info = _info.asStateFlow()

    fun load() {
        viewModelScope.launch {
            // Failed or loading results leave the current list as it is, so an error never empties
            // items already shown.
            when (val r = repo.feedbackList()) {
                is ApiResult.Success -> _items.value = r.data
                else -> { /* ignore */ }
            }
        }
    }

    fun send(type: String, message: String, onSent: () -> Unit) {
        // A second send is ignored while one is still in flight.
        if (_sending.value) return
        viewModelScope.launch {
            _sending.value = true
            _error.value = null
            // The device text has the form maker, model, then the Android release, and is cut to
            // at most 150 characters.
            val device = "${Build.MANUFACTURER} ${Build.MODEL} · Android ${Build.VERSION.RELEASE}".take(150)
            val r = repo.feedbackSend(
                type,
                message.trim(),
                null,
                BuildConfig.VERSION_NAME,
                device,
            )
            when (r) {
                is ApiResult.Success -> {
                    // Sets a fixed confirmation text that stays until clearInfo is called.
                    _info.value = "Ташаккур! Муроҷиат фиристода шуд. Ҷавоби админ дар огоҳиҳо меояд."
                    onSent()
                    load()
                }
                is ApiResult.Error -> _error.value = r.message
                // Nothing is set for Loading; the branch only makes the when exhaustive.
                ApiResult.Loading -> {}
            }
            // Reset after every outcome, so send accepts calls again.
            _sending.value = false
        }
    }

    fun clearInfo() { _info.value = null }
}
