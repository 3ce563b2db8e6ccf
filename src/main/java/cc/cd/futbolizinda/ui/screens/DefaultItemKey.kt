package cc.cd.futbolizinda.ui.screens

// Default key for lazy list items: no explicit key.
internal object DefaultItemKey : (Any?) -> Any? {
 /**
  * A null key makes the lazy list key the item by its position.
  */
 override fun invoke(item: Any?): Any? {
  return null
 }
}
