/*
 * Holds the quiz screen's state as StateFlows filled from repository calls. load fetches the
 * current quiz, and start, answer, timeout and next all go through act, which sends one action and
 * merges the reply into quiz. The loading flag covers only load, and busy covers only actions.
 * While busy is true, act returns at once. When an action fails, its message goes to error and
 * load fetches the state again. showDone and clearError change only local state.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.QuizState
import cc.cd.futbolizinda.network.dto.UserDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class QuizViewModel(
    private val repo: FootballRepository,
    tokenStore: TokenStore,
) : ViewModel() {

    /**
     * Mirrors the token store's user and starts as null. It keeps collecting for 5 seconds after
     * the last subscriber leaves.
     */
    val user: StateFlow<UserDto?> = tokenStore.userFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    private val _quiz = MutableStateFlow<QuizState?>(null)
    val quiz: StateFlow<QuizState?> = _quiz.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun load() {
        viewModelScope.launch {
            _loading.value = true
            // A Loading result is ignored. An error keeps the previous quiz, and only a success
            // clears the error.
            when (val r = repo.quiz()) {
                is ApiResult.Success -> { _quiz.value = r.data.quiz; _error.value = null }
                is ApiResult.Error -> _error.value = r.message
                ApiResult.Loading -> Unit
            }
            _loading.value = false
        }
    }

    /** Одно действие за раз: пока предыдущее не завершилось, новые игнорируются. */
    private fun act(action: String, questionId: Int? = null, answer: String? = null) {
        if (_busy.value) return
        // Captured before launching, so it is the question that was on screen when the action was
        // sent.
        val priorQuestion = _quiz.value
        viewModelScope.launch {
            _busy.value = true
            when (val r = repo.quizAction(action, questionId, answer)) {
                is ApiResult.Success -> {
                    // Если сервер сразу закрыл викторину (done с итогом), удерживаем
                    // прошлый вопрос в состоянии reveal вместе с итогом.
                    val incoming = r.data.quiz
                    val done = r.data.result
                    // Example: answering the last question returns status "done" together with a
                    // result. The UI then gets status "reveal", the previous question, and last
                    // set to that result. This lets the answer be revealed before showDone moves
                    // the quiz to done.
                    _quiz.value = if (incoming != null && done != null &&
                                      incoming.status == "done" && priorQuestion?.question != null
                    ) {
                        incoming.copy(
                            status = "reveal",
                            question = priorQuestion.question,
                            last = done,
                        )
                    } else {
                        // A reply without a quiz keeps the current state.
                        incoming ?: _quiz.value
                    }
                }
                is ApiResult.Error -> {
                    // Показываем ошибку и заново загружаем актуальное состояние.
                    _error.value = r.message
                    // load runs in its own coroutine, so busy is cleared without waiting for it.
                    load()
                }
                ApiResult.Loading -> Unit
            }
            _busy.value = false
        }
    }

    /**
     * start and next send neither a question id nor an answer. answer and timeout carry the
     * question id.
     */
    fun start() = act("start")
    fun answer(questionId: Int, key: String) = act("answer", questionId, key)
    fun timeout(questionId: Int) = act("timeout", questionId)
    fun next() = act("next")

    /** Перевести викторину в состояние done. */
    fun showDone() { _quiz.value = _quiz.value?.copy(status = "done") }

    fun clearError() { _error.value = null }
}
