/*
 * Function object that ignores its argument and always returns null.
 */
package cc.cd.futbolizinda.ui.components

internal object GroupedMatchesItemsNull : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
