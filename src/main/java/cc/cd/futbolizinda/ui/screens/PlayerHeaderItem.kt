/*
 * Draws the centered top block of a player screen: the photo, the name, and one summary line of
 * position, age and nationality, each with a fallback for missing data.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.network.dto.PlayerDetail
import cc.cd.futbolizinda.ui.components.AvatarImage
import cc.cd.futbolizinda.ui.theme.textLight

@Composable
internal fun LazyItemScope.PlayerHeaderItem(
    detail: PlayerDetail,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AvatarImage(detail.photo, size = 96)
        Spacer(Modifier.height(10.dp))
        // A null name shows a dash, so the title line keeps its place.
        Text(detail.name ?: "—", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // Null parts are dropped before joining, so no stray separators appear: position and
        // nationality alone give two parts around one dot, and all null gives an empty line.
        Text(
            listOfNotNull(detail.position, detail.age?.let { "$it сола" }, detail.nationality)
                .joinToString(" · "),
            color = textLight, fontSize = 12.sp
        )
    }
}
