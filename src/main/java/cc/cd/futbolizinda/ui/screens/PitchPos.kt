package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.LineupPlayer

/** Player placed at an x/y position on the pitch. */
internal data class PitchPos(val player: LineupPlayer, val x: Float, val y: Float)
