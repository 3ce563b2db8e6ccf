/*
 * Joins a duel from an invite token once the user is signed in. start stores the token a single
 * time and collects the token store's token flow. Each emission updates loggedIn and, while no
 * duel is joined and no error is set, calls join. join checks the token's format, sends the
 * repository's "join" action and publishes either the duel id or an error message.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Дуэлга таклиф токени орқали қўшилиш учун ViewModel.
 * Фойдаланувчи тизимга кирган бўлса, токен билан авто қўшилади.
 */
class DuelJoinViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private val _loggedIn = MutableStateFlow<Boolean?>(null) // null = ҳали текширилмаган
    val loggedIn: StateFlow<Boolean?> = _loggedIn.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    /** Токен нотўғри бўлса ёки қўшилишда хато бўлса. */
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _joinedId = MutableStateFlow(0)
    /** >0 бўлса — қўшилинган дуэл ид-си. */
    val joinedId: StateFlow<Int> = _joinedId.asStateFlow()

    private var token: String = ""
    /**
     * Repeat calls to start are ignored, so only one collector runs and the first token is kept.
     */
    private var started = false
    /**
     * Blocks a second request if the token flow emits again while one is in flight.
     */
    private var joining = false

    /** Фақат биринчи чақирувда ишлайди. */
    fun start(t: String) {
        if (started) return
        started = true
        token = t

        // Токенни кузатамиз: кириш тугаса авто қўшилиш бошланади.
        viewModelScope.launch {
            tokenStore.tokenFlow.collect { value ->
                val logged = !value.isNullOrBlank()
                _loggedIn.value = logged
                // Once an error is set or a duel is joined, later token emissions, such as signing
                // out and back in, do not try again.
                if (logged && _joinedId.value == 0 && _error.value == null) {
                    join()
                }
            }
        }
    }

    private fun join() {
        if (joining) return
        // The token must be 8 to 32 lowercase hex characters; "ABC12345" fails because of the
        // uppercase letters. A failing token sets the error without any network call.
        if (!token.matches(Regex("^[a-f0-9]{8,32}\$"))) {
            _error.value = "Истиноди рақобат нодуруст аст"
            return
        }
        joining = true
        viewModelScope.launch {
            val r = repo.duelsAction("join", token = token)
            when (r) {
                is ApiResult.Success -> if (r.data.id > 0) _joinedId.value = r.data.id
                                        else _error.value = "Хатогӣ"
                is ApiResult.Error -> _error.value = r.message
                ApiResult.Loading -> Unit
            }
            // Reset after every outcome.
            joining = false
        }
    }
}
