/*
 * Maps a list index to the key computed from that item; an out-of-range index throws.
 */
package cc.cd.futbolizinda.ui.screens

private class KeyOfItem(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
