/*
 * Renders the body of the password-change card in one of three states, chosen again on every
 * recomposition. If the account's email is unverified, it shows a notice. If pwdStage is false, it
 * shows a button that requests a code. If pwdStage is true, it shows a code field, two password
 * fields and their actions. The busy flag, the field texts and the local error all belong to the
 * caller, and this class only reads and writes them. Requests go to vm.accountAction under an
 * action name. This class reads pwdStage but never sets it, so entering the code stage depends on
 * the view model.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.cd.futbolizinda.network.dto.AccountInfo
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.textDark

/** Password change card body: email-unverified notice OR code/new-password fields + actions. */
internal class AccountSecurityPasswordSection(
    private val account: AccountInfo,
    private val vm: AuthViewModel,
    private val pwdStage: State<Boolean>,
    private val busy: State<Boolean>,
    private val pwdCode: MutableState<String>,
    private val pass1: MutableState<String>,
    private val pass2: MutableState<String>,
    private val localErr: MutableState<String?>,
) {

    @Composable
    fun ColumnScope.Content() {
        // An unverified email takes priority over pwdStage. Even when pwdStage is true, no fields
        // are shown until the email is verified.
        if (!account.emailVerified) {
            Text(
                "Барои иваз кардани рамз аввал почтаи электрониро илова ва тасдиқ кунед. " +
                    "Агар почта илова карда натавонед — ба админ муроҷиат кунед.",
                color = textDark, fontSize = 14.sp
            )
        } else if (pwdStage.value) {
            CodeField(value = pwdCode.value, onValueChange = { pwdCode.value = it })
            Spacer(Modifier.height(8.dp))
            PasswordField(value = pass1.value,
                onValueChange = { pass1.value = it },
                label = "Рамзи нав (ҳадди ақал 4 аломат)")
            Spacer(Modifier.height(8.dp))
            PasswordField(value = pass2.value,
                onValueChange = { pass2.value = it },
                label = "Рамзи навро такрор кунед")
            Spacer(Modifier.height(10.dp))
            // The button is enabled only when not busy, the code is exactly 5 characters long and
            // both passwords are non-blank. For example, the code "1234" keeps it disabled. Only
            // the code's length is checked, not whether it is all digits. Whether the two
            // passwords match is checked only on submit.
            Button(onClick = ::submitPasswordChange,
                enabled = !busy.value && pwdCode.value.length == 5 &&
                    pass1.value.isNotBlank() && pass2.value.isNotBlank(),
                colors = ButtonDefaults.buttonColors(containerColor = brandGreen),
                modifier = Modifier.fillMaxWidth()) { Text("Рамзро иваз кардан") }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top) {
                // The resend button sends the same "password_request" action as the first request.
                // Cancel has no busy check, so it stays tappable while a request is running.
                TextButton(onClick = { vm.accountAction("password_request") },
                    enabled = !busy.value) { Text("Рамзро нав фиристодан") }
                TextButton(onClick = { vm.cancelPasswordStage() }) { Text("Бекор") }
            }
        } else {
            Text("Ба ${account.email} коди 5-рақама фиристода мешавад.",
                color = textDark, fontSize = 14.sp)
            Spacer(Modifier.height(10.dp))
            Button(onClick = { vm.accountAction("password_request") },
                enabled = !busy.value,
                colors = ButtonDefaults.buttonColors(containerColor = brandGreen),
                modifier = Modifier.fillMaxWidth()) { Text("Рамзро нав фиристодан") }
        }
    }

    private fun submitPasswordChange() {
        // Sets localErr to the mismatch message or clears it to null. For example, "abcd" against
        // "abce" sets the message and nothing is sent. Equal values remove any earlier error and
        // go on to the request. The comparison is exact, so a trailing space makes the values
        // differ.
        localErr.value = if (pass1.value != pass2.value) "Рамзҳо мувофиқ нестанд" else null
        if (localErr.value == null)
            // The 5-digit code goes as the code and the new password as the password. The trailing
            // lambda empties all three fields.
            vm.accountAction("password_change",
                code = pwdCode.value, password = pass1.value) {
                pwdCode.value = ""; pass1.value = ""; pass2.value = ""
            }
    }
}
