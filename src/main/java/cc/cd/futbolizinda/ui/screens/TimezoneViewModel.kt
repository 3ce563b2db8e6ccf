/*
 * Saves the picked time zone on the device and, when a token is stored, also sends it to the
 * server in the background. The signed-in user is exposed for the screen to observe.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.AppTime
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.UserDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class TimezoneViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    /**
     * Collection continues for five seconds after the last subscriber leaves, so a quick rotation
     * does not restart it; the value is null until the first user arrives.
     */
    val user: StateFlow<UserDto?> = tokenStore.userFlow.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000), null
    )

    fun pick(context: Context, zone: String?, onDone: () -> Unit) {
        AppTime.setPicked(context, zone)
        // The zone is read back from AppTime rather than taken from the argument, and a null zone
        // reaches the server as an empty string.
        val z = AppTime.pickedZone
        // Also stores the zone on the server when signed in; the picker
        // completes without waiting for it.
        GlobalScope.launch(Dispatchers.IO) {
            if (tokenStore.currentToken() != null) repo.timezoneSet(z.orEmpty())
        }
        onDone()
    }
}
