package cc.cd.futbolizinda.ui.screens

internal class ChatItemKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Reads items[i] on every call, so i must be within bounds.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
