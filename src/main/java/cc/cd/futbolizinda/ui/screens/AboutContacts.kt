/*
 * Adds a contacts block to a column with two fixed strings and the feedback callback.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
fun ColumnScope.AboutContacts(onFeedback: () -> Unit) {
    ContactsBlock("Савол, пешниҳод ё мушкил", "Сомонаи расмии мо", onFeedback)
}
