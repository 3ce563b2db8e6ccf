/*
 * Click callback object that passes the bound match's id to onMatchClick when invoked.
 */
package cc.cd.futbolizinda.ui.components

import cc.cd.futbolizinda.network.dto.Match

internal class GroupedMatchClick(
    private val onMatchClick: (String) -> Unit,
    private val m: Match,
) : () -> Unit {
    override fun invoke() {
        onMatchClick(m.id)
    }
}
