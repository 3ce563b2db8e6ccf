package cc.cd.futbolizinda.ui.screens

/**
 * Items are still indexed, so an out-of-range i throws.
 */
internal class ChatItemTypeLambda(private val items: List<Any?>) : (Int) -> Any? {
    // Every item gets the default (null) content type.
    override fun invoke(i: Int): Any? = items[i]?.let { null }
}
