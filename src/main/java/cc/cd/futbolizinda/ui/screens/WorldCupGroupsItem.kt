/*
 * Draws a rounded card with a two-colour gradient for a lazy list, showing a fixed title and a
 * subtitle that counts the national teams in all the given groups.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.network.dto.WcGroup

@Composable
fun LazyItemScope.WorldCupGroupsItem(groups: List<WcGroup>) {
        // Clip comes before background so the gradient is cut to the rounded corners, and padding
        // comes last so it only insets the text.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(
                    Brush.linearGradient(listOf(Color(0xFF0D47A1), Color(0xFF1B5E20)))
                )
                .padding(16.dp)
        ) {
            Text("🏆 Ҷоми ҷаҳон 2026 — таркиби дастаҳо",
                color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            // Adds up each group's team count, so 12 groups of 4 give 48, and an empty list gives
            // 0.
            val totalTeams = groups.sumOf { it.teams.size }
            Text("Гурӯҳҳои A–L · $totalTeams тими миллӣ",
                color = Color.White.copy(0.85f), fontSize = 13.sp)
        }
}
