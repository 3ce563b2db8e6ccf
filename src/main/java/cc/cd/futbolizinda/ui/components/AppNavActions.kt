package cc.cd.futbolizinda.ui.components

/** Navigatsiya amallari */
class AppNavActions(
    val openDrawer: () -> Unit,
    val openSearch: () -> Unit,
    val openProfile: () -> Unit,
    val openNotifications: () -> Unit = {},
    val openUser: (String) -> Unit = {},
    val openQuizTop: () -> Unit = {},
    val openDuels: () -> Unit = {}
)
