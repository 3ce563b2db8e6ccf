/*
 * Builds a click handler that reports the player's id and does nothing when the id is null.
 */
package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.SquadPlayer

internal fun playerClick(player: SquadPlayer, onPlayerClick: (String) -> Unit): () -> Unit = {
  player.id?.let(onPlayerClick)
}
