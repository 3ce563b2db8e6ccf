/*
 * Renders the email part of the account security screen inside a caller's column: it shows whether
 * the account email is verified, shows a code-confirmation box while a pending email exists, and
 * always shows a form to request a new email. Every server step goes through vm.accountAction with
 * an action name, plus a code or email where needed. The caller owns the code, new-email and busy
 * states. The busy flag disables every action button while a request runs.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.network.dto.AccountInfo
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.highlight
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textLight

/**
 * Email верификация ва тағйири почта: ҳолати почта, тасдиқи код барои
 * почтаи интизорӣ ва дархости почтаи нав тавассути vm.accountAction().
 */
@Composable
internal fun ColumnScope.AccountSecurityEmailSection(
    accountInfo: AccountInfo,
    vm: AuthViewModel,
    emailCodeState: androidx.compose.runtime.MutableState<String>,
    busyState: State<Boolean>,
    newEmailState: androidx.compose.runtime.MutableState<String>,
) {
    val myEmail = accountInfo.email
    val emailPending = accountInfo.emailPending

    // Only the verified flag picks the branch. An account with an email that is not verified gets
    // the same orange warning as one with no email.
    if (accountInfo.emailVerified) {
        // Почта тасдиқ шудааст
        Text("✅ $myEmail — тасдиқ шудааст", color = textDark, fontSize = 14.sp)
    } else {
        Text(
            "Почта илова нашудааст. Бе почта рамзро худатон барқарор карда наметавонед.",
            color = WarnOrange,
            fontSize = 14.sp
        )
    }

    // Агар почтаи интизорӣ бошад — форми тасдиқи код нишон медиҳем
    if (emailPending != null) {
        // The box is shown only while emailPending is non-null. Its message names the pending
        // address, not myEmail.
        Spacer(Modifier.height(10.dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(highlight)
                .padding(12.dp)
        ) {
            Text(
                "📨 Код ба $emailPending фиристода шуд. Онро ворид кунед:",
                color = textDark,
                fontSize = 13.sp
            )
            Spacer(Modifier.height(8.dp))
            // CodeField only reports edits, and the caller-owned state keeps the typed code across
            // recompositions.
            CodeField(emailCodeState.value) { emailCodeState.value = it }
            Spacer(Modifier.height(8.dp))
            // Enabled only when not busy and the code is exactly 5 characters. For example, "1234"
            // leaves it disabled and "12345" enables it.
            Button(
                onClick = {
                    vm.accountAction("email_confirm", code = emailCodeState.value) {
                        // This lambda, passed to accountAction, empties the code field.
                        emailCodeState.value = ""
                    }
                },
                enabled = !busyState.value && emailCodeState.value.length == 5,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = brandGreen)
            ) { Text("Тасдиқ") }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Resend and cancel send only the action name and pass no callback, so any typed
                // code stays in the field.
                TextButton(
                    onClick = { vm.accountAction("email_resend") },
                    enabled = !busyState.value
                ) { Text("Дубора фиристодан") }
                TextButton(
                    onClick = { vm.accountAction("email_cancel") },
                    enabled = !busyState.value
                ) { Text("Бекор", color = Color.Red) }
            }
        }
    }

    // The field below trims each edit and caps it at 150 characters, so spaces cannot remain. A
    // 160-character paste keeps its first 150 characters after trimming.
    Spacer(Modifier.height(10.dp))
    // Дархости тағйири почта
    OutlinedTextField(
        value = newEmailState.value,
        onValueChange = { newEmailState.value = it.trim().take(150) },
        modifier = Modifier.fillMaxWidth(),
        label = { AccountSecurityEmailLabel(accountInfo) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        singleLine = true
    )
    Spacer(Modifier.height(8.dp))
    // Enabled only when not busy and the text contains '@'. Even a lone "@" passes, so no fuller
    // address check is made here. The lambda clears the field.
    OutlinedButton(
        onClick = {
            vm.accountAction("email_request", email = newEmailState.value) { newEmailState.value = "" }
        },
        enabled = !busyState.value && newEmailState.value.contains('@'),
        modifier = Modifier.fillMaxWidth()
    ) {
        // The button label depends on accountInfo.
        AccountSecurityEmailButtonLabel(accountInfo)
    }
    // This hint shows in every state, whether or not an email is pending.
    Text(
        "Ба почтаи воридшуда код меравад. Почта танҳо пас аз ворид кардани код илова мешавад.",
        color = textLight,
        fontSize = 12.sp,
        lineHeight = 16.sp,
        modifier = Modifier.padding(top = 6.dp)
    )
}
