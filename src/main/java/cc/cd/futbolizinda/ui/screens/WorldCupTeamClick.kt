/*
 * Binds one team to a click callback, which receives that team's id.
 */
package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.WcTeam

internal class WorldCupTeamClick(
 val onTeamClick: (String) -> Unit,
 val team: WcTeam,
) : () -> Unit {
 override fun invoke() {
  onTeamClick(team.id)
 }
}
