package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.SquadPlayer

private class TeamDetailPlayerClick(private val player: SquadPlayer, private val onPlayerClick: (String) -> Unit) : () -> Unit {
  override fun invoke() {
    // A tap on a player whose id is null is ignored.
    player.id?.let(onPlayerClick)
  }
}
