/*
 * Builds the lazy-list item for the account-deletion section by giving InfoSection a numbered
 * title, a person-remove icon and a content lambda; the delete callback and the context pass
 * unchanged to DeleteAccountSectionContent.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.DeleteAccountItem(
    onDeleteAccount: () -> Unit,
    context: Context,
) {
    InfoSection(
        title = "6. Нест кардани ҳисоб ва маълумот",
        icon = Icons.Default.PersonRemove,
        content = {
            DeleteAccountSectionContent(
                onDeleteAccount = onDeleteAccount,
                context = context,
            )
        },
    )
}
