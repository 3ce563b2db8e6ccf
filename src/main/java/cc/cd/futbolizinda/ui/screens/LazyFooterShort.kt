/*
 * Renders a Footer holding only the app name, the short form of LazyFooterLong.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.LazyFooterShort() = Footer("Футболи Зинда")
