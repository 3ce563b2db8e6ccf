/*
 * Maps a list index to the key function's result for items[index].
 */
package cc.cd.futbolizinda.ui.screens

class ListItemKey(
    private val key: ((Any?) -> Any),
    private val items: List<Any?>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index])
}
