/*
 * Supplies, in Tajik, the notice that a changed policy is posted on this page with a new date, and
 * that major changes are announced.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.PolicyPara() = Para(
    "Агар сиёсат тағйир ёбад, матни нав дар ҳамин саҳифа бо санаи нав гузошта мешавад. Дар тағйироти муҳим дар сайт ё барнома огоҳӣ медиҳем."
)
