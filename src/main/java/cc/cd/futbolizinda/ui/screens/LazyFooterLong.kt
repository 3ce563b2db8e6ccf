/*
 * Renders the long footer through Footer: the app name, a line for football fans, and an
 * all-rights-reserved notice.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.LazyFooterLong() = Footer("Футболи Зинда — барои дӯстдорони футбол. Ҳамаи ҳуқуқҳо ҳифз карда мешаванд.")
