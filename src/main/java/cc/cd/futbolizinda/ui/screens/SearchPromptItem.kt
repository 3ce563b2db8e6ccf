/*
 * Draws a lazy-list item: a full-width, rounded, light card with centered content. The content is
 * a star, a bold title, a smaller hint line and a green button whose click runs onSearch. The
 * button's content is a separate private composable that places a search icon beside its label.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.cardLight
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textLight

class SearchPromptItem(private val onSearch: () -> Unit) {
    @Composable
    operator fun LazyItemScope.invoke() {
            // Modifier order matters here. clip comes before background, so the fill takes the 14
            // dp rounded corners. padding comes last, so it insets the content inside the colored
            // area instead of around it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(cardLight)
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("⭐", fontSize = 36.sp)
                // The spacers set the vertical gaps: 6 dp under the star, 4 dp between title and
                // hint, and 12 dp before the button.
                Spacer(Modifier.height(6.dp))
                Text("Ҳанӯз даста интихоб накардаед",
                    color = textDark, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                Text("Саҳифаи дастаро кушоед ва ⭐-ро пахш кунед",
                    color = textLight, fontSize = 12.sp)
                Spacer(Modifier.height(12.dp))
                // onSearch is passed directly as onClick, so each click calls it with no wrapper
                // in between.
                Button(
                    onClick = onSearch,
                    colors = ButtonDefaults.buttonColors(containerColor = brandGreen),
                ) { SearchButtonLabel() }
            }
    }
}

/** Label of the prompt's button: a search icon and the text. */
@Composable
private fun SearchButtonLabel() {
    // Button content runs in a RowScope, so the icon and text sit side by side. With a null
    // contentDescription, accessibility services skip the icon and read only the text.
    Icon(Icons.Default.Search, contentDescription = null)
    Spacer(Modifier.width(6.dp))
    Text("Ҷустуҷӯи даста")
}
