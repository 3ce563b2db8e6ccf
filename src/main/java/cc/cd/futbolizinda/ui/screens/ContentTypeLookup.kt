package cc.cd.futbolizinda.ui.screens

// Maps a lazy list index to the content type of the item at that index.
internal class ContentTypeLookup(
 val contentType: (Any?) -> Any?,
 val items: List<Any?>,
) : (Int) -> Any? {
 override fun invoke(index: Int): Any? {
  // The index must be within items, or the list lookup throws.
  return contentType(items[index])
 }
}
