/*
 * Turns an item-based contentType function into one called with list indices.
 */
package cc.cd.futbolizinda.ui.screens

/** LazyDsl `items` için contentType sarmalayıcısı. */
class TeamDetailItemsTypeB<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Only indices within the bounds of items are valid here.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
