package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import cc.cd.futbolizinda.ui.theme.DangerRed

/** Label of the delete-account button. */
internal val DeleteAccountLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Нест кардани ҳисоб",
        color = DangerRed,
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
    )
}
