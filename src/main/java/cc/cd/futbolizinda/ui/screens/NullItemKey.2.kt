package cc.cd.futbolizinda.ui.screens

// Default per-item lambda that gives every item a null value.
object NullItemKey : (Any?) -> Any? {
    /**
     * The return type narrows to Nothing?, so the result is always null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
