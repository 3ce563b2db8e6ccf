package cc.cd.futbolizinda.ui.screens

/** Pestañas del detalle de liga (Clasificación / Goleadores / Jornada / Estadísticas). */
enum class LeagueTab(val label: String) {
    STANDINGS("Ҷадвал"), SCORERS("Голзанҳо"), FIXTURES("Бозиҳо"), STATS("Омор")
}
