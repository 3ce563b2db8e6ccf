/*
 * A content-type function that returns null for every item, whatever it is.
 */
package cc.cd.futbolizinda.ui.screens

private object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
