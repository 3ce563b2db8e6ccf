package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Content of the "External services" info section. */
internal val ExternalServicesContent: @Composable ColumnScope.() -> Unit = {
    Bullet(
        "натиҷаҳо ва ҷадвалҳо. Маълумоти шахсии шумо ба онҳо фиристода намешавад.",
        "Манбаъҳои маълумоти футбол —",
    )
    Bullet(
        "расондани огоҳиномаҳо (рамзи push-и дастгоҳ).",
        "Google Firebase Cloud Messaging —",
    )
    Bullet(
        "фиристодани кодҳои тасдиқ ба почтаи шумо.",
        "Google (Gmail) —",
    )
    Bullet(
        "ҳангоми тамошои видео ё пахши зинда плеери онҳо кушода мешавад ва қоидаҳои худро дорад.",
        "YouTube ва шабакаҳои ТВ —",
    )
    Spacer(Modifier.height(10.dp))
    Para(
        "Агар қонун талаб кунад, маълумот метавонад ба мақомоти ваколатдор пешниҳод шавад.",
    )
}
