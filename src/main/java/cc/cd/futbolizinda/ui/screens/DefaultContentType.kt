/*
 * Content-type function that returns null for every item, whatever it is.
 */
package cc.cd.futbolizinda.ui.screens

object DefaultContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
