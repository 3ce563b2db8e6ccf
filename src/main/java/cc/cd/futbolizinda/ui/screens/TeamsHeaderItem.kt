/*
 * Lazy-list section header whose title shows how many teams the list holds.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cc.cd.futbolizinda.ui.components.SectionHeader

class TeamsHeaderItem(private val teams: androidx.compose.runtime.State<List<cc.cd.futbolizinda.data.FavTeam>>) {
    @Composable
    operator fun LazyItemScope.invoke() {
            // teams.value is read during composition, so the count recomposes whenever the list
            // state changes, e.g. from 2 to 3.
            SectionHeader("⭐ Дастаҳо (${teams.value.size})")
    }
}
