/*
 * Fills the feedback section with a lead paragraph about personal-data questions and a
 * ContactsBlock with its two titles, forwarding the feedback callback unchanged.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.FeedbackSectionContent(
    onFeedback: () -> Unit,
) {
    Para("Саволҳо дар бораи маълумоти шахсӣ, дархости дидан, ислоҳ ё нест кардани маълумот ва шикоятҳо:")
    ContactsBlock(
        feedbackTitle = "Дар барнома ё сайт",
        siteTitle = "Сомонаи расмӣ",
        onFeedback = onFeedback,
    )
}
