package cc.cd.futbolizinda.ui.screens

import kotlin.jvm.internal.Lambda

/** LazyDsl `items` için varsayılan contentType: her öğe için null. */
object TeamDetailItemsNullA : Lambda<Void?>(1), (Any?) -> Void? {
    /**
     * Returning null for every item puts all items in a single content type.
     */
    override fun invoke(item: Any?): Void? = null
}
