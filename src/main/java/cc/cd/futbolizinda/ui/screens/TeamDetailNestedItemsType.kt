/*
 * Gives the content type of the item at a list index.
 */
package cc.cd.futbolizinda.ui.screens

/** LazyDsl `items` için contentType sarmalayıcısı. */
class TeamDetailNestedItemsType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Expects an index inside items; contentType receives that element.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
