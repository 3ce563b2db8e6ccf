/*
 * Three bullets of the visibility section: the public profile and stats, the user's own comments
 * and chat messages, and the data shown to no one. The third bullet passes two strings.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal val VisibilityContent: @Composable ColumnScope.() -> Unit = {
    Bullet("Ному насаб, username, акс, дастаи дӯстдошта ва омори ҷамъиятӣ (викторина, рақобатҳо).")
    Bullet("Шарҳҳо ва паёмҳои чат, ки худатон мефиристед.")
    Bullet(
        "ҳеҷ гоҳ ба дигарон нишон дода намешаванд. Муроҷиатҳоро танҳо админ мебинад.",
        "Почта, рамз, IP ва муроҷиатҳо"
    )
}
