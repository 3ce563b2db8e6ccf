package cc.cd.futbolizinda.ui.screens

/** Иконки событий игрока: голы, ассисты, жёлтая/красная карточка, замена (вход/выход). */
internal data class PlayerIcons(
    var goals: Int = 0,
    var assists: Int = 0,
    var yellow: Boolean = false,
    var red: Boolean = false,
    var subIn: Int? = null,
    var subOut: Int? = null,
)
