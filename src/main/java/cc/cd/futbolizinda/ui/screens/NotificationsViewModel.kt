/*
 * Holds the notification list and pages through it by cursor. load replaces the list with the
 * first page, records login state, marks everything read on the server when signed in with unread
 * entries, and resets the notification counter; loadMore appends later pages after the last item's
 * id.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.NotificationItem
import cc.cd.futbolizinda.push.NotifCenter

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class NotificationsViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private val _items = MutableStateFlow<List<NotificationItem>>(emptyList())
    val items: StateFlow<List<NotificationItem>> = _items.asStateFlow()

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _loggedIn = MutableStateFlow(true)
    val loggedIn: StateFlow<Boolean> = _loggedIn.asStateFlow()

    private var more = true

    fun load() {
        viewModelScope.launch {
            _loading.value = true
            val result = repo.notifications()
            if (result is ApiResult.Success) {
                _items.value = result.data.items
                _loggedIn.value = result.data.loggedIn
                // Fewer than 30 items ends paging: a page of 12 sets more to false, while a page
                // of 30 keeps it true.
                more = result.data.items.size >= 30
                if (result.data.loggedIn && result.data.unread > 0) {
                    repo.notificationsReadAll()
                }
                NotifCenter.set(0)
            }
            _loading.value = false
        }
    }

    fun loadMore() {
        // There is nothing to page from on an empty list, since the cursor is the last item's id.
        val cursor = _items.value.lastOrNull()?.id ?: return
        if (!more) return
        // Cleared before the request so calls made while a page is in flight return early.
        more = false
        viewModelScope.launch {
            val result = repo.notifications(cursor)
            if (result is ApiResult.Success) {
                _items.value = _items.value + result.data.items
                more = result.data.items.size >= 30
            } else more = true // a failed page may be asked for again
        }
    }
}
