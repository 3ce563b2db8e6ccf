package cc.cd.futbolizinda.ui.screens

import kotlin.jvm.internal.Lambda

/** LazyDsl `items` için contentType sarmalayıcısı. */
class TeamDetailItemsTypeA<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * Gives the content type of the item at index. The index must lie within items.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
