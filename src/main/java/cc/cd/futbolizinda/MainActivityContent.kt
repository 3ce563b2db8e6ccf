/*
 * Composable entry whose whole content is the app's navigation host.
 */
package cc.cd.futbolizinda

import androidx.compose.runtime.Composable
import cc.cd.futbolizinda.ui.nav.FutboliZindaNavHost

/** Стартовый экран = навигационный хост. */
@Composable
fun MainActivityContent() {
    FutboliZindaNavHost()
}
