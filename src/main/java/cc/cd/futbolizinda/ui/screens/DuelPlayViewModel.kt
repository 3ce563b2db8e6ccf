/*
 * Runs one duel screen: load stores the duel id and fetches its quiz into state, or an error
 * message into error. The play actions then send the action for that id, hold busy while the
 * request runs and publish the returned quiz. load must run first, since every request uses the
 * stored id.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.QuizState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Düello oyun ekranının ViewModel'i: düello durumunu yükler, oyun eylemlerini
 * ([repo.duelPlay]) sunucuya gönderir ve dönen durumu yayınlar.
 */
class DuelPlayViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {
    /**
     * Zero means no duel has been loaded yet, and play does nothing while it stays zero.
     */
    private var duelId: Int = 0

    private val _state = MutableStateFlow<QuizState?>(null)
    val state: StateFlow<QuizState?> = _state.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun load(id: Int) {
        duelId = id
        viewModelScope.launch {
            when (val res = repo.duel(id)) {
                is ApiResult.Success -> res.data.quiz?.let { _state.value = it }
                is ApiResult.Error -> _error.value = res.message
                ApiResult.Loading -> Unit
            }
        }
    }

    // ---- Oyun eylemleri

    private fun play(action: String, questionId: Int? = null, answer: String? = null) {
        if (_busy.value || duelId == 0) return
        // Taken before the request so that the answered question can still be shown after the
        // server moves on.
        val before = _state.value
        viewModelScope.launch {
            _busy.value = true
            when (val res = repo.duelPlay(duelId, action, questionId, answer)) {
                is ApiResult.Success -> {
                    var quiz = res.data.quiz
                    val last = res.data.result
                    // Sunucu bir mesaj döndürdüyse göster.
                    res.data.message?.let { _error.value = it }
                    // Sunucu "done" dönse de önce cevaplanan soruyu sonucuyla birlikte göster.
                    _state.value = when {
                        // If the answer ends the duel (status "done" plus a result), state becomes
                        // "reveal" with the previous question and that result; showDone later
                        // switches it to "done".
                        quiz != null && last != null && quiz.status == "done" &&
                            before?.question != null ->
                            quiz.copy(status = "reveal", question = before.question, last = last)
                        quiz != null -> quiz
                        else -> _state.value
                    }
                }
                is ApiResult.Error -> {
                    _error.value = res.message
                    // After a failure, the server's state is fetched again so the screen does not
                    // keep a stale quiz.
                    load(duelId) // sunucu durumunu yeniden al
                }
                ApiResult.Loading -> Unit
            }
            // Reached after either outcome, so busy is cleared even when the request failed.
            _busy.value = false
        }
    }

    fun start() = play("start")

    fun answer(questionId: Int, key: String) = play("answer", questionId, key)

    /** Süre doldu: "timeout" eylemini gönder. */
    fun timeout(questionId: Int) = play("timeout", questionId)

    fun next() = play("next")

    /** Durumu yerelde "done" olarak işaretler. */
    fun showDone() {
        // If no state is loaded yet, it stays null.
        _state.value = _state.value?.copy(status = "done")
    }

    // ---- Düello eylemi gönderir; başarılıysa durumu yeniden yükler.

    fun respond(action: String, onDone: (error: String?) -> Unit) {
        viewModelScope.launch {
            _busy.value = true
            val r = repo.duelsAction(action, duelId)
            _busy.value = false
            // The callback gets null on success and on Loading, and the server message on Error.
            onDone((r as? ApiResult.Error)?.message)
            // Reloads only on success; on failure the current state is kept.
            if (r is ApiResult.Success) load(duelId)
        }
    }

    fun clearError() { _error.value = null }

}
