/*
 * Renders a country name as a small, extra-bold text label for use as a single item in a lazy
 * list.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.ui.theme.TextLight

/** A lazy item: country label. */
class CountryItem(private val country: String) {
    /**
     * As a member extension on LazyItemScope, this can only be called inside a lazy item block
     * with this object also in scope as a receiver.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // A top padding of 12dp against a bottom padding of 6dp puts more space above the label
        // than below it.
        Text(
            country,
            color      = TextLight,
            fontSize   = 13.sp,
            fontWeight = FontWeight.ExtraBold,
            modifier   = Modifier.padding(start = 4.dp, top = 12.dp, bottom = 6.dp)
        )
    }
}
