package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.CommentDto

/**
 * Defaults describe the first screen: loading is true and the list empty until a later state says
 * otherwise.
 */
data class CommentsUiState(
    val items: List<CommentDto> = emptyList(),
    val total: Int = 0,
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val sending: Boolean = false,
    val canComment: Boolean = false,
    val sort: String = "new",
    val error: String? = null,
    /** Юқори даражадаги шарҳлар сони (жавоблар ҳисобга кирмайди). */
    val totalTop: Int = 0,
    /** Кимга жавоб қайтарилаётгани. null = янги шарҳ. */
    val replyTo: CommentDto? = null,
)
