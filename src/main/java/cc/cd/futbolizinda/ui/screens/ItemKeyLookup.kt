package cc.cd.futbolizinda.ui.screens

// Maps a lazy list index to the key of the item at that index.
internal class ItemKeyLookup(
 val key: (Any?) -> Any?,
 val items: List<Any?>,
) : (Int) -> Any? {
 override fun invoke(index: Int): Any? {
  // The index must be within items, or the list lookup throws.
  return key(items[index])
 }
}
