package cc.cd.futbolizinda.ui.screens

import kotlin.jvm.internal.Lambda

/** LazyDsl `items` için varsayılan contentType: her öğe için null. */
object TeamDetailNestedItemsNull : Lambda<Void?>(1), (Any?) -> Void? {
    /**
     * Null for every item means all nested items share one content type.
     */
    override fun invoke(item: Any?): Void? = null
}
