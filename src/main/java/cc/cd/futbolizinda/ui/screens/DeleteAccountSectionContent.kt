/*
 * Lays out the account-deletion section in a column: text on how to delete the account in the app
 * or on the web and what data is removed, then a row of two buttons. The first button forwards the
 * click to the caller's callback. The second opens DELETE_URL through the given context.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.DeleteAccountSectionContent(
    onDeleteAccount: () -> Unit,
    context: Context,
) {
    Para("Шумо ҳар вақт метавонед ҳисоб ва ҳамаи маълумоти худро худатон, фавран нест кунед:")
    Bullet(
        "Профил → Почта ва рамз → Нест кардани ҳисоб.",
        bold = "Дар барнома:",
    )
    Bullet(
        DELETE_URL.removePrefix("https://"),
        bold = "Дар сайт:",
    )
    Bullet(
        "аввал рамзро бо «Рамзро фаромӯш кардед» барқарор кунед (агар почта илова карда бошед), баъд ҳисобро нест кунед.",
        bold = "Агар рамзро фаромӯш карда бошед:",
    )
    Spacer(Modifier.height(10.dp))
    Para(
        "Нест мешаванд: профил, почта, рамз, акс, шарҳҳо, паёмҳои чат бо файлҳояшон, реаксияҳо, пешгӯиҳо, викторина ва рақобатҳо, дастаҳои дӯстдошта, огоҳиҳо, блокҳо, шикоятҳо ва муроҷиатҳо, ҳамаи воридшавиҳо. Танҳо омори умумии беном (бе пайваст ба шахси шумо) мемонад.",
    )
    Para("Огоҳиномаҳоро ҳар вақт дар танзимоти барнома ё телефон хомӯш карда метавонед.")

    // Both buttons have weight 1f, so after the 8.dp gap each gets half the row; Top alignment
    // keeps them level if their labels wrap to different heights.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        OutlinedButton(
            onClick = onDeleteAccount,
            modifier = Modifier.weight(1f),
            content = DeleteAccountLabel,
        )

        // Keyed on context, so the same lambda is reused across recompositions and rebuilt only
        // when a different context arrives.
        val openDeleteWeb = remember(context) {
            {
                try {
                    // Throws ActivityNotFoundException when no installed app can handle the view
                    // intent, and the catch below covers that case.
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(DELETE_URL),
                        ),
                    )
                } catch (e: Exception) {
                    // Failures to open the page are ignored
                }
            }
        }
        OutlinedButton(
            onClick = openDeleteWeb,
            modifier = Modifier.weight(1f),
        ) {
            OutlinedButtonText()
        }
    }
}
