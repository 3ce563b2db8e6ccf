/*
 * Keeps the comment section for one type/targetId pair in a single state flow and changes it only
 * through repository calls. bind sets the target and calls reload, which fetches the first page
 * from offset 0. loadMore then appends pages, using the current count of loaded top-level items as
 * the offset, so it depends on reload having run first. send, vote and delete edit the loaded list
 * in place instead of fetching it again, and keep total and totalTop in step as they go. The user
 * flow mirrors the token store's user while someone is subscribed.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.CommentDto
import cc.cd.futbolizinda.network.dto.UserDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Ҳар бир шарҳга ва унинг жавобларига f ни қўллайди. */
internal inline fun List<CommentDto>.mapAll(f: (CommentDto) -> CommentDto): List<CommentDto> =
    map { c -> f(c).copy(replies = c.replies.map(f)) }

/**
 * Comment section state for one target: top-level pagination, sort,
 * threaded replies, voting, reply-to, and delete.
 *
 * Bound to a target via [bind].
 */
class CommentsViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore
) : ViewModel() {

    /** Currently signed-in user, or null. */
    val user: StateFlow<UserDto?> = tokenStore.userFlow.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), null
    )

    private val _state = MutableStateFlow(CommentsUiState())
    val state: StateFlow<CommentsUiState> = _state.asStateFlow()

    private var type = ""
    private var targetId = ""
    private var boundUserId: Int? = -1

    fun bind(type: String, targetId: String, userId: Int?) {
        // A change of userId alone also counts as a new binding, so fields that depend on the
        // user, such as myVote and canComment, are fetched again after sign-in or sign-out.
        if (this.type == type && this.targetId == targetId && boundUserId == userId) return
        this.type = type; this.targetId = targetId; this.boundUserId = userId
        reload()
    }

    fun setSort(sort: String) {
        if (_state.value.sort == sort) return
        _state.value = _state.value.copy(sort = sort)
        reload()
    }

    fun reload() {
        // Does nothing until bind has set a non-empty type.
        if (type.isEmpty()) return
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            // Always starts from offset 0 with the current sort and replaces items rather than
            // appending to them, which is how setSort takes effect.
            when (val r = repo.comments(type, targetId, 0, _state.value.sort)) {
                is ApiResult.Success -> _state.value = _state.value.copy(
                    items = r.data.items, total = r.data.total, loading = false,
                    canComment = r.data.canComment, totalTop = r.data.totalTop
                )
                is ApiResult.Error -> _state.value = _state.value.copy(loading = false, error = r.message)
                else -> {}
            }
        }
    }

    fun loadMore() {
        val st = _state.value
        // Replies sit inside their parents, so only top-level items are compared with totalTop.
        // For example, with 20 items loaded and totalTop 25, the next request starts at offset 20;
        // with 25 loaded it stops.
        if (st.loadingMore || st.items.size >= st.totalTop) return
        viewModelScope.launch {
            _state.value = _state.value.copy(loadingMore = true)
            // The offset and sort come from the snapshot taken when loadMore was called.
            when (val r = repo.comments(type, targetId, st.items.size, st.sort)) {
                is ApiResult.Success -> {
                    // De-dupe by id so overlapping pages don't repeat comments.
                    val seen = _state.value.items.map { it.id }.toHashSet()
                    val add = r.data.items.filter { it.id !in seen }
                    _state.value = _state.value.copy(
                        items = _state.value.items + add, total = r.data.total,
                        loadingMore = false, totalTop = r.data.totalTop
                    )
                }
                else -> _state.value = _state.value.copy(loadingMore = false)
            }
        }
    }

    /**
     * Passing null clears the reply target, so the next send posts a top-level comment.
     */
    fun setReply(c: CommentDto?) { _state.value = _state.value.copy(replyTo = c) }

    fun send(body: String, onSent: () -> Unit) {
        val text = body.trim()
        // Text shorter than 2 characters after trimming is ignored, and a second send while one is
        // in flight is dropped.
        if (text.length < 2 || _state.value.sending) return
        // The parent is read before the request starts, so changing the reply target mid-request
        // does not move this reply.
        val parent = _state.value.replyTo
        viewModelScope.launch {
            _state.value = _state.value.copy(sending = true, error = null)
            when (val r = repo.addComment(type, targetId, text, parent?.id)) {
                is ApiResult.Success -> {
                    val c = r.data.item
                    val cur = _state.value
                    val newItems = when {
                        c == null -> cur.items   // no item returned: keep the list as is
                        // A reply is shown only if its parent is a loaded top-level item;
                        // otherwise the list stays as it is and only total changes.
                        c.parentId != null -> cur.items.map { if (it.id == c.parentId) it.copy(replies = it.replies + c) else it }
                        else -> listOf(c) + cur.items                  // new top-level goes first
                    }
                    // total comes from the server. totalTop goes up by one only for a returned
                    // top-level comment. replyTo is reset so the next message is top-level.
                    _state.value = cur.copy(
                        items = newItems, total = r.data.total, sending = false,
                        totalTop = cur.totalTop + if (c != null && c.parentId == null) 1 else 0,
                        replyTo = null
                    )
                    onSent()
                }
                is ApiResult.Error -> _state.value = _state.value.copy(sending = false, error = r.message)
                else -> {}
            }
        }
    }

    /** Optimistic like/dislike, reconciled to the server's counts. */
    fun vote(commentId: Int, value: Int) {
        // This snapshot is put back whole if the server rejects the vote.
        val before = _state.value.items
        _state.value = _state.value.copy(items = before.mapAll { c ->
            if (c.id == commentId) {
                // Voting the same way again clears the vote. For example, with myVote 1, likes 10
                // and dislikes 3, vote(-1) gives likes 9, dislikes 4 and myVote -1; calling
                // vote(-1) again gives dislikes 3 and myVote 0.
                val nv = if (c.myVote == value) 0 else value
                c.copy(
                    likes = (c.likes - (if (c.myVote == 1) 1 else 0) + (if (nv == 1) 1 else 0)),
                    dislikes = (c.dislikes - (if (c.myVote == -1) 1 else 0) + (if (nv == -1) 1 else 0)),
                    myVote = nv
                )
            } else c
        })
        viewModelScope.launch {
            // On success the server's likes, dislikes and myVote replace the optimistic values.
            when (val r = repo.voteComment(commentId, value)) {
                is ApiResult.Success -> _state.value = _state.value.copy(items = _state.value.items.mapAll { c ->
                    if (c.id == commentId) c.copy(likes = r.data.likes, dislikes = r.data.dislikes, myVote = r.data.myVote) else c
                })
                is ApiResult.Error -> _state.value = _state.value.copy(items = before, error = r.message)
                else -> {}
            }
        }
    }

    fun delete(commentId: Int) {
        viewModelScope.launch {
            when (val r = repo.deleteComment(commentId)) {
                is ApiResult.Success -> {
                    val cur = _state.value
                    // Only top-level items are searched here. A match removes the comment together
                    // with its replies: total 40 with 3 replies becomes 36, and totalTop drops by
                    // one.
                    val wasTop = cur.items.firstOrNull { it.id == commentId }
                    _state.value = if (wasTop != null) {
                        cur.copy(
                            items = cur.items.filter { it.id != commentId },
                            total = (cur.total - 1 - wasTop.replies.size).coerceAtLeast(0),
                            totalTop = (cur.totalTop - 1).coerceAtLeast(0)
                        )
                    } else {
                        // Otherwise the comment is treated as a reply and removed from any parent
                        // that holds it. total drops by one and totalTop is unchanged;
                        // coerceAtLeast keeps both counts from going below zero.
                        cur.copy(
                            items = cur.items.map { it.copy(replies = it.replies.filter { rr -> rr.id != commentId }) },
                            total = (cur.total - 1).coerceAtLeast(0)
                        )
                    }
                }
                is ApiResult.Error -> _state.value = _state.value.copy(error = r.message)
                else -> {}
            }
        }
    }

    fun clearError() { _state.value = _state.value.copy(error = null) }
}
