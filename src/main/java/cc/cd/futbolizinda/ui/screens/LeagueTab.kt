package cc.cd.futbolizinda.ui.screens

/** Pestañas del detalle de liga (Clasificación / Goleadores / Jornada / Estadísticas). */
enum class LeagueTab { STANDINGS, SCORERS, FIXTURES, STATS }
