package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.cd.futbolizinda.data.AppTime
import cc.cd.futbolizinda.ui.theme.textLight

import java.time.Duration
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

@Composable
private fun VoteButton(
    icon: ImageVector,
    count: Int,
    selected: Boolean,
    accent: Color,
    enabled: Boolean,
    onClick: () -> Unit
) {
    val tint = if (selected) accent else textLight
    // Only the icon is dimmed when disabled; the count keeps the full tint, and the click handler
    // stays attached either way.
    val effectiveTint = if (enabled) tint else tint.copy(alpha = 0.6f)
    // Clip comes before clickable so the press ripple follows the rounded corners.
    Row(
        Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(icon, null, Modifier.size(16.dp), tint = effectiveTint)
        Spacer(Modifier.width(4.dp))
        Text(
            count.toString(),
            color = tint,
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
        )
    }
}

// Relative age of an ISO timestamp; falls back to a date after a week, "" on blank or unparsable input.
private fun timeAgo(iso: String?): String {
    if (iso.isNullOrBlank()) return ""
    return try {
        val then = OffsetDateTime.parse(iso).toInstant()
        val now = AppTime.now()
        // Timestamps later than AppTime.now() clamp to zero, so they read as the first bucket
        // instead of a negative age.
        val sec = Duration.between(then, now).seconds.coerceAtLeast(0)
        when {
            sec < 60 -> "ҳозир"
            // Integer division truncates, so 119 seconds shows 1 and 7,199 seconds shows 1 hour.
            sec < 3_600 -> "${sec / 60} дақ"
            sec < 86_400 -> "${sec / 3_600} соат"
            // 604,800 seconds is seven days; older items show an absolute date in AppTime.zone().
            sec < 604_800 -> "${sec / 86_400} рӯз"
            else -> DateTimeFormatter.ofPattern("dd.MM.yyyy")
                .format(OffsetDateTime.parse(iso).atZoneSameInstant(AppTime.zone()))
        }
    } catch (e: Exception) { "" }
}
