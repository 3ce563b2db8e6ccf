/*
 * Draws the green, centered 13.sp label «Дар сайт» ("On the site"). The RowScope receiver limits
 * it to a row scope, such as a Material3 button's content lambda.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.ui.theme.primaryGreen

@Composable
internal fun RowScope.OutlinedButtonText() {
    Text("Дар сайт", color = primaryGreen, fontSize = 13.sp, textAlign = TextAlign.Center)
}
