/*
 * Draws pill-shaped chips one below another inside a ColumnScope, one for each icon and label pair
 * in a fixed list. Each chip is a Row whose modifier chain first pads below, then clips to a
 * rounded shape, fills with the highlight colour and pads inside. Because of that order, the 8dp
 * gap stays outside the pill, and the icon and text sit 12dp by 6dp inside it. Content is
 * left-aligned and vertically centred.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.ui.theme.highlight
import cc.cd.futbolizinda.ui.theme.primaryGreen
import cc.cd.futbolizinda.ui.theme.textDark

/**
 * The list is rebuilt on each recomposition of this lambda, and adding a pair here adds one
 * more chip with no other change.
 */
internal val AccessWaysContent: @Composable ColumnScope.() -> Unit = {
    val names: List<Pair<ImageVector, String>> = listOf(
        (Icons.Default.Language to "Сомона — аз телефон ва компютер"),
        (Icons.Default.PhoneAndroid to "Барномаи мобилӣ — Android"),
        (Icons.Default.Send to "Телеграм — хабарҳо ва навигариҳо")
    )
    
    names.forEach { pair ->
        Row(
            modifier = Modifier
                .padding(bottom = 8.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(highlight)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null contentDescription marks the icon as decorative, so accessibility
            // services announce only the label beside it.
            Icon(
                imageVector = pair.first,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = primaryGreen
            )
            Spacer(modifier = Modifier.width(6.dp))
            // The label is 12sp semibold in textDark, shown on the chip's highlight
            // background.
            Text(
                text = pair.second,
                color = textDark,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
