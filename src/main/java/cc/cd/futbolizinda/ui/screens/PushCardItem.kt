/*
 * Renders a lazy-list item: a card with 14 dp rounded corners in the light card color that wraps
 * PushCardContent. Every constructor value is passed through unchanged, so the item body itself is
 * a single operator invoke on LazyItemScope.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import cc.cd.futbolizinda.ui.theme.cardLight

class PushCardItem(
    private val pushAvailable: Boolean,
    private val permLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val app: cc.cd.futbolizinda.FutboliZindaApp,
    private val prefs: androidx.compose.runtime.State<cc.cd.futbolizinda.data.PushPrefs>,
    private val context: android.content.Context,
    private val permGranted: androidx.compose.runtime.MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
            Card(
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = cardLight),
            ) {
                // The card supplies only shape and color. permGranted goes in as MutableState, so
                // PushCardContent gets write access to it rather than a snapshot of its value.
                PushCardContent(pushAvailable, permLauncher, scope, app, prefs, context, permGranted)
            }
    }
}
