/*
 * Builds the lazy-list item for the contact section: InfoSection gets a numbered title and an
 * email icon, and its content is FeedbackSectionContent with the same callback.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.PrivacyFeedbackItem(
    onFeedback: () -> Unit,
) {
    InfoSection(
        title = "7. Тамос бо мо",
        icon = Icons.Default.Email,
        content = { FeedbackSectionContent(onFeedback = onFeedback) },
    )
}
