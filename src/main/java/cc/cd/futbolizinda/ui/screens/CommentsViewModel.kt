package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.CommentDto

/** Ҳар бир шарҳга ва унинг жавобларига f ни қўллайди. */
internal inline fun List<CommentDto>.mapAll(f: (CommentDto) -> CommentDto): List<CommentDto> =
    map { c -> f(c).copy(replies = c.replies.map(f)) }
