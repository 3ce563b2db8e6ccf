package cc.cd.futbolizinda.ui.screens

/** LazyDsl `items` için varsayılan contentType: her öğe için null. */
object TeamDetailItemsNullB : (Any?) -> Nothing? {
    /**
     * A null type for every item keeps all items in one reuse pool.
     */
    override fun invoke(item: Any?): Nothing? = null
}
