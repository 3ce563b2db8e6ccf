package cc.cd.futbolizinda.ui.screens

/**
 * LazyDsl `items` için anahtar sarmalayıcısı: indeksteki öğenin anahtarını verir.
 */
class TeamDetailItemsKeyA<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Throws when index is outside items. Keys must be unique across the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
