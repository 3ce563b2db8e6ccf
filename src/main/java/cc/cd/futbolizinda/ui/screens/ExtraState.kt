/*
 * Immutable UI state pairing live and upcoming Match lists with loaded, loading, visible flags and
 * an optional error.
 */
package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.Match

data class ExtraState(
    val loaded: Boolean = false,
    val loading: Boolean = false,
    val visible: Boolean = false,
    val live: List<Match> = emptyList(),
    val upcoming: List<Match> = emptyList(),
    val error: String? = null
)
