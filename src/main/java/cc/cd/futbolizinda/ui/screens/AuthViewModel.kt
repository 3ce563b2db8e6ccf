/*
 * Keeps the state behind sign-in, registration, account settings, password recovery, profile
 * editing and the avatar, and turns each repository call into StateFlows that screens collect.
 * Most actions follow one sequence: set busy, clear the error, await an ApiResult, send Success to
 * a callback or info text and Error to errorMessage, then reset busy. The signed-in user is read
 * straight from the token store, while account, profile, recovery and search data live in private
 * MutableStateFlows that are exposed read-only. Username checks and team search cancel the
 * previous job, so only the newest input can write results.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.AccountInfo
import cc.cd.futbolizinda.network.dto.FavTeamRef
import cc.cd.futbolizinda.network.dto.PublicUser
import cc.cd.futbolizinda.network.dto.TeamSearchItem

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AuthViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    /**
     * Shared while any collector is active and kept for 5 seconds after the last one leaves, so a
     * brief screen recreation does not restart the upstream; it is null until the store emits.
     */
    val user = tokenStore.userFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * accountAction, forgotSend, forgotReset and deleteAccount return at once while this is true,
     * so a second tap starts no second request.
     */
    private val _busy = MutableStateFlow(false)
    val busy = _busy.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    val errorMessage = _error.asStateFlow()
    fun clearError() { _error.value = null }

    /**
     * onSuccess runs inside the coroutine after the repository returns and before busy is reset.
     */
    fun login(email: String, password: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _busy.value = true; _error.value = null
            when (val r = repo.login(email, password)) {
                is ApiResult.Success -> onSuccess()
                is ApiResult.Error -> _error.value = r.message
                // Listed only to make the when exhaustive; a Loading result changes nothing, and
                // busy is still reset below.
                ApiResult.Loading -> Unit
            }
            _busy.value = false
        }
    }

    /** Бақайдгирӣ; почтаи холӣ ҳамчун null фиристода мешавад. */
    fun register(
        fullName: String,
        username: String,
        email: String,
        password: String,
        onSuccess: (emailPending: String?) -> Unit,
    ) {
        viewModelScope.launch {
            _busy.value = true; _error.value = null
            // For example, " @Ali_1 " becomes "ali_1"; checkUsername and both profile saves apply
            // the same normalisation, so a checked name matches the saved one.
            val u = username.trim().removePrefix("@").lowercase()
            val f = fullName.trim()
            val e = email.trim().lowercase().ifBlank { null }
            when (val r = repo.register(f, u, password, e)) {
                is ApiResult.Success -> onSuccess(r.data.emailPending)
                is ApiResult.Error -> _error.value = r.message
                ApiResult.Loading -> Unit
            }
            _busy.value = false
        }
    }

    // ── Ҳисоб ──
    private val _account = MutableStateFlow<AccountInfo?>(null)
    val account = _account.asStateFlow()
    /**
     * True from a successful password_request until password_change, cancelPasswordStage or
     * deleteAccount; it tells the screen to show the code step.
     */
    private val _pwdStage = MutableStateFlow(false)   // қадами иваз кардани рамз
    val pwdStage = _pwdStage.asStateFlow()
    private val _info = MutableStateFlow<String?>(null)
    val info = _info.asStateFlow()

    /**
     * Does not touch busy, so it can run alongside other actions; failures go to the shared
     * errorMessage.
     */
    fun loadAccount() {
        viewModelScope.launch {
            when (val r = repo.account()) {
                is ApiResult.Success -> _account.value = r.data.account
                is ApiResult.Error -> _error.value = r.message
                ApiResult.Loading -> Unit
            }
        }
    }

    /**
     * action is passed to the repository as a plain string; email is trimmed and lowercased, code
     * is trimmed, and password is sent as is. Any Success replaces the account and calls onDone,
     * and only the listed actions set info text. A password_request whose response has masked ==
     * null gives "Код ба почта фиристода шуд".
     */
    fun accountAction(action: String, email: String? = null, code: String? = null,
                      password: String? = null, onDone: () -> Unit = {}) {
        if (_busy.value) return
        viewModelScope.launch {
            _busy.value = true; _error.value = null
            when (val r = repo.accountAction(action, email?.trim()?.lowercase(), code?.trim(), password)) {
                is ApiResult.Success -> {
                    _account.value = r.data.account
                    when (action) {
                        "password_request" -> { _pwdStage.value = true; _info.value = "Код ба ${r.data.masked ?: "почта"} фиристода шуд" }
                        "password_change"  -> { _pwdStage.value = false; _info.value = "✅ Рамз иваз шуд. Дигар дастгоҳҳо аз акаунт баромаданд." }
                        "email_request", "email_resend" -> _info.value = "Код ба ${r.data.account.emailPending ?: "почта"} фиристода шуд"
                        "email_confirm" -> _info.value = "✅ Почта тасдиқ ва илова шуд"
                    }
                    onDone()
                }
                is ApiResult.Error -> _error.value = r.message
                ApiResult.Loading -> Unit
            }
            _busy.value = false
        }
    }

    fun cancelPasswordStage() { _pwdStage.value = false }

    /**
     * A Success that has no masked address is reported as an error, using the server message or a
     * fallback, and forgotMasked is left unchanged, so the screen stays on the login step.
     */
    fun forgotSend(login: String) {
        if (_busy.value) return
        viewModelScope.launch {
            _busy.value = true; _error.value = null
            when (val r = repo.forgotSend(login.trim())) {
                is ApiResult.Success -> {
                    val masked = r.data.masked
                    if (masked != null) { _forgotMasked.value = masked; _info.value = "Код ба $masked фиристода шуд" }
                    else _error.value = r.data.message ?: "Ба ин ҳисоб почта пайваст нест — ба админ муроҷиат кунед"
                }
                is ApiResult.Error -> _error.value = r.message
                ApiResult.Loading -> Unit
            }
            _busy.value = false
        }
    }
    /**
     * Non-null means a code was sent and the reset step is shown; forgotReset success and
     * forgotBack clear it.
     */
    private val _forgotMasked = MutableStateFlow<String?>(null)
    val forgotMasked = _forgotMasked.asStateFlow()

    fun forgotReset(login: String, code: String, password: String, onDone: () -> Unit) {
        if (_busy.value) return
        viewModelScope.launch {
            _busy.value = true; _error.value = null
            when (val r = repo.forgotReset(login.trim(), code.trim(), password)) {
                is ApiResult.Success -> { _forgotMasked.value = null; onDone() }
                is ApiResult.Error -> _error.value = r.message
                ApiResult.Loading -> Unit
            }
            _busy.value = false
        }
    }
    fun forgotBack() { _forgotMasked.value = null; _error.value = null }

    /**
     * On success, account, public profile and password stage are all cleared before onDone runs.
     */
    fun deleteAccount(password: String, onDone: () -> Unit) {
        if (_busy.value) return
        viewModelScope.launch {
            _busy.value = true; _error.value = null
            when (val r = repo.deleteAccount(password)) {
                is ApiResult.Success -> { _account.value = null; _myProfile.value = null; _pwdStage.value = false; onDone() }
                is ApiResult.Error -> _error.value = r.message
                ApiResult.Loading -> Unit
            }
            _busy.value = false
        }
    }

    /**
     * Holds availability and a message to display; null means there is no verdict yet, for example
     * because the name is too short.
     */
    private val _usernameStatus = MutableStateFlow<Pair<Boolean, String>?>(null)
    val usernameStatus = _usernameStatus.asStateFlow()
    fun clearInfo() { _info.value = null }

    private var usernameJob: Job? = null
    /** Санҷиши дастрас будани ном. */
    fun checkUsername(raw: String) {
        // Only the newest name's check may write its status.
        usernameJob?.cancel()
        val clean = raw.trim().removePrefix("@").lowercase()
        // "@ab" becomes "ab", which is 2 characters, so the status is cleared and no request is
        // sent.
        if (clean.length < 3) { _usernameStatus.value = null; return }
        usernameJob = viewModelScope.launch {
            // A result that is not Success writes nothing, so the earlier status stays.
            val res = repo.usernameCheck(clean)
            if (res is ApiResult.Success) {
                val ok = res.data.available
                _usernameStatus.value = ok to if (ok) "✓ @${res.data.username} озод аст" else (res.data.error ?: "Банд аст")
            }
        }
    }

    /** Агар токен бошад, маълумотро аз сервер нав бор мекунад. */
    fun refreshMe() { viewModelScope.launch { if (tokenStore.currentToken() != null) repo.refreshMe() } }

    /** Номи пурра + ном (@username). */
    fun updateProfile(fullName: String, username: String, onDone: () -> Unit = {}) {
        // Unlike saveProfile, this sends no favourite team.
        viewModelScope.launch {
            _busy.value = true; _error.value = null
            val uname = username.trim().removePrefix("@").lowercase()
            when (val r = repo.updateProfile(fullName.trim(), uname)) {
                is ApiResult.Success -> { _info.value = "Маълумот захира шуд ✓"; onDone() }
                is ApiResult.Error -> _error.value = r.message
                ApiResult.Loading -> Unit
            }
            _busy.value = false
        }
    }

    /** Номи пурра + ном (@username) + дастаи азиз — як захира. */
    fun saveProfile(
        fullName: String, username: String, favTeam: FavTeamRef?,
        onDone: () -> Unit = {},
    ) {
        // favTeam is passed through unchanged, including null.
        viewModelScope.launch {
            _busy.value = true; _error.value = null
            val uname = username.trim().removePrefix("@").lowercase()
            when (val r = repo.updateProfileFull(fullName.trim(), uname, favTeam)) {
                is ApiResult.Success -> { _info.value = "Маълумот захира шуд ✓"; onDone() }
                is ApiResult.Error -> _error.value = r.message
                ApiResult.Loading -> Unit
            }
            _busy.value = false
        }
    }

    /** Профили оммавии худро аз сервер мехонад. */
    private val _myProfile = MutableStateFlow<PublicUser?>(null)
    val myProfile = _myProfile.asStateFlow()
    /**
     * The numeric id is sent as a string; a failed call leaves the last loaded profile in place.
     */
    fun loadMyProfile(id: Int) {
        viewModelScope.launch {
            val r = repo.publicUser(id.toString())
            if (r is ApiResult.Success) _myProfile.value = r.data.user
        }
    }

    // Интихоби дастаи азиз — ҷустуҷӯ (debounce)
    private val _teamResults = MutableStateFlow<List<TeamSearchItem>>(emptyList())
    val teamResults = _teamResults.asStateFlow()
    private val _teamSearching = MutableStateFlow(false)
    val teamSearching = _teamSearching.asStateFlow()
    private var teamJob: Job? = null
    fun searchTeams(q: String) {
        teamJob?.cancel()
        // Queries shorter than 2 characters after trimming clear the results and the spinner
        // without a request.
        if (q.trim().length < 2) { _teamResults.value = emptyList(); _teamSearching.value = false; return }
        teamJob = viewModelScope.launch {
            // Debounce: if "bar" and then "barc" are typed within 350 ms, the first job is
            // cancelled during the delay and only "barc" is searched.
            delay(350)
            _teamSearching.value = true
            // Any result that is not Success shows an empty list.
            _teamResults.value = (repo.teamSearch(q.trim()) as? ApiResult.Success)?.data ?: emptyList()
            _teamSearching.value = false
        }
    }

    // Акси профил
    private val _avatarBusy = MutableStateFlow(false)
    /**
     * Kept apart from busy, so an avatar upload does not block the other forms.
     */
    val avatarBusy = _avatarBusy.asStateFlow()
    fun uploadAvatar(jpeg: ByteArray?) {
        // A null array means the image could not be prepared, so an error is shown and no request
        // is made.
        if (jpeg == null) { _error.value = "Аксро бор карда натавонистам"; return }
        viewModelScope.launch {
            _avatarBusy.value = true; _error.value = null
            when (val r = repo.uploadAvatar(jpeg)) {
                is ApiResult.Success -> _info.value = "Акси профил нав шуд ✓"
                is ApiResult.Error -> _error.value = r.message
                ApiResult.Loading -> Unit
            }
            _avatarBusy.value = false
        }
    }
    fun removeAvatar() {
        viewModelScope.launch {
            _avatarBusy.value = true
            when (val r = repo.removeAvatar()) {
                is ApiResult.Success -> _info.value = "Акс нест карда шуд"
                is ApiResult.Error -> _error.value = r.message
                ApiResult.Loading -> Unit
            }
            _avatarBusy.value = false
        }
    }

    /**
     * Runs without setting busy or error; any UI change comes only through other flows, such as
     * user.
     */
    fun logout() { viewModelScope.launch { repo.logout() } }
}
