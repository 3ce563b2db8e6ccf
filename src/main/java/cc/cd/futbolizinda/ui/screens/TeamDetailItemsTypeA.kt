/*
 * Adapts a per-item contentType lambda to a lookup by list index.
 */
package cc.cd.futbolizinda.ui.screens

/** LazyDsl `items` için contentType sarmalayıcısı. */
class TeamDetailItemsTypeA<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Index must lie within the bounds of items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
