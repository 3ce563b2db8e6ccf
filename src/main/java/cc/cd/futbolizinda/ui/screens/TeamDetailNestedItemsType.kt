package cc.cd.futbolizinda.ui.screens

import kotlin.jvm.internal.Lambda

/** LazyDsl `items` için contentType sarmalayıcısı. */
class TeamDetailNestedItemsType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * Returns the content type of the item at index, which must be in range.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
