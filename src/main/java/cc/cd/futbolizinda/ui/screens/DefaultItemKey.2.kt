package cc.cd.futbolizinda.ui.screens

/** Returns null for every item. */
object DefaultItemKey : Function1<Any?, Any?> {

    /**
     * One shared instance serves every caller; the item argument is never read.
     */
    override fun invoke(item: Any?) = null
}
