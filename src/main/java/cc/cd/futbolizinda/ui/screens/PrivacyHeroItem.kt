/*
 * Supplies a lazy-list item that calls InfoHero with the VerifiedUser icon, a fixed title, the
 * policy's update date, no badge and no logo.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.runtime.Composable

internal val PrivacyHeroItem: @Composable LazyItemScope.() -> Unit = { InfoHero(Icons.Default.VerifiedUser, "Сиёсати махфияти «Футболи Зинда»", "Охирин навсозӣ: $PRIVACY_UPDATED", null, false) }
