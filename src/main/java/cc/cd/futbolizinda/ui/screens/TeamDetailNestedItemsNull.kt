package cc.cd.futbolizinda.ui.screens

/** LazyDsl `items` için varsayılan contentType: her öğe için null. */
object TeamDetailNestedItemsNull : (Any?) -> Nothing? {
    /**
     * Null for every item means all nested items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
