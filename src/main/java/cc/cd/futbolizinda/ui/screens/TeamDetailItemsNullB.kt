package cc.cd.futbolizinda.ui.screens

import kotlin.jvm.internal.Lambda

/** LazyDsl `items` için varsayılan contentType: her öğe için null. */
object TeamDetailItemsNullB : Lambda<Void?>(1), (Any?) -> Void? {
    /**
     * A null type for every item keeps all items in one reuse pool.
     */
    override fun invoke(item: Any?): Void? = null
}
