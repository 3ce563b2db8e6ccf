/*
 * An action with no arguments that calls selectStat on the view model with the stat's key.
 */
package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.StatType

private class SelectStatAction(
    private val vm: LeagueStatsViewModel,
    private val stat: StatType,
) : () -> Unit {
    override fun invoke() = vm.selectStat(stat.key)
}
