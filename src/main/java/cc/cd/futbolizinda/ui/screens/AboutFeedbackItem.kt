/*
 * Wraps the contact details in an info section with a fixed heading and an email icon, for use as
 * a lazy list item.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.AboutFeedbackItem(onFeedback: () -> Unit) {
    InfoSection("Бо мо дар тамос бошед", Icons.Default.Email) {
        AboutContacts(onFeedback)
    }
}
