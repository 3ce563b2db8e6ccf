/*
 * A key function that returns null for every item, whatever its value.
 */
package cc.cd.futbolizinda.ui.screens

private object NullItemKey : ((Any?) -> Any?) {
    override fun invoke(item: Any?): Any? = null
}
