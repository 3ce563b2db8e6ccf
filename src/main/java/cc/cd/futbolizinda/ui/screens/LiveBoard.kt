package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.Match

/** Resumen del marcador: partidos en vivo y próximos. */
data class LiveBoard(
    val live: List<Match> = emptyList(),
    val upcoming: List<Match> = emptyList(),
)
