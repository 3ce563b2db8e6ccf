package cc.cd.futbolizinda.ui.screens

/**
 * LazyDsl `items` için anahtar sarmalayıcısı: indeksteki öğenin anahtarını verir.
 */
class TeamDetailItemsKeyB<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Reads the key of the item at index, which throws when out of range.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
