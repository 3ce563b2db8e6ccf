package cc.cd.futbolizinda.data

/** Notification category toggles. */
data class PushPrefs(
    val goals: Boolean = true,
    val start: Boolean = true,
    val halftime: Boolean = false,
    val end: Boolean = true,
    val news: Boolean = true,
)
