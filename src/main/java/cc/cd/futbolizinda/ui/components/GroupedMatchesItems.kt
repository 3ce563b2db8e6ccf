/*
 * Maps a list index to the key function's result for that match, and an out-of-range index throws.
 */
package cc.cd.futbolizinda.ui.components

import cc.cd.futbolizinda.network.dto.Match

internal class GroupedMatchesItems(
    private val key: (Match) -> Any,
    private val items: List<Match>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
