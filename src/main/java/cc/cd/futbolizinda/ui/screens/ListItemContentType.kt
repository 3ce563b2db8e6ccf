/*
 * Adapts an item-based content-type function to index-based lookup through items[index];
 * out-of-range indexes throw.
 */
package cc.cd.futbolizinda.ui.screens

class ListItemContentType(
    private val contentType: ((Any?) -> Any?),
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
