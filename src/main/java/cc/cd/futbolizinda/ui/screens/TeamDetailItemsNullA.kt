package cc.cd.futbolizinda.ui.screens

/** LazyDsl `items` için varsayılan contentType: her öğe için null. */
object TeamDetailItemsNullA : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all items in a single content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
