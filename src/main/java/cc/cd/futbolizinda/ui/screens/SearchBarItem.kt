/*
 * Draws a search bar as a lazy-list item that runs no search itself and only calls onSearchClick
 * when tapped anywhere on the bar. A Row holds a one-line placeholder hint that takes the free
 * width, followed by a round gradient badge with a search icon at the end.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.brandSecondary
import cc.cd.futbolizinda.ui.theme.cardLight
import cc.cd.futbolizinda.ui.theme.textLight

internal class SearchBarItem(
    private val onSearchClick: () -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        Row(
            modifier = Modifier
                .padding(horizontal = 14.dp, vertical = 4.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .background(cardLight)
                .clickable(onClick = onSearchClick)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "Хабар ё видеои дилхоҳро ҷустуҷӯ кунед...",
                modifier = Modifier.weight(1f),
                fontSize = 13.sp,
                color = textLight,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )

            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(CircleShape)
                    .background(Brush.linearGradient(listOf(brandGreen, brandSecondary))),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier.size(18.dp)
                )
            }
        }
    }
}
