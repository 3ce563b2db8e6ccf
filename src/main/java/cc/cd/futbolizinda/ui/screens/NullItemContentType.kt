package cc.cd.futbolizinda.ui.screens

// Default content type lambda: every item gets a null content type.
@Suppress("ClassNaming")
object NullItemContentType : (Any?) -> Any? {
    /**
     * Always null, so every item shares the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
