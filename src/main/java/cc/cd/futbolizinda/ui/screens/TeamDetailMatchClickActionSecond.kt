/*
 * Wraps a match and a callback as a no-argument function that passes the match id when invoked.
 */
package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.Match

private class TeamDetailMatchClickActionSecond(private val onMatchClick: (String) -> Unit, private val match: Match) : () -> Unit {
  override fun invoke(): Unit = onMatchClick(match.id)
}
