/*
 * Zero-argument click handler that passes the bound team's id to onTeamClick.
 */
package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.data.FavTeam

class TeamClickAction(
    private val onTeamClick: (String) -> Unit,
    private val team: FavTeam,
) : () -> Unit {
    override operator fun invoke() = onTeamClick(team.id)
}
