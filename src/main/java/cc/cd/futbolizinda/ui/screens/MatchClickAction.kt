/*
 * Zero-argument click handler that passes the bound match's id to onMatchClick.
 */
package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.Match

class MatchClickAction(
    private val onMatchClick: (String) -> Unit,
    private val match: Match,
) : () -> Unit {
    override operator fun invoke() = onMatchClick(match.id)
}
