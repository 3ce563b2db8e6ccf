/*
 * Supplies a lazy-list item that calls InfoHero with the VerifiedUser icon, a fixed title, a
 * second fixed string, null and false.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.runtime.Composable

object InfoScreensLambda3 {
    val content: @Composable LazyItemScope.() -> Unit = { InfoHero(Icons.Default.VerifiedUser, "Сиёсати махфияти «Футболи Зинда»", "Охирин навсозӣ: 09.10.2026", null, false) }
}
