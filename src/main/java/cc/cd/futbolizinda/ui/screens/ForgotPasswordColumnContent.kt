/*
 * Renders a two-step password reset form inside a column. While masked holds null, it shows a
 * login field and a button that passes the login to model.forgotSend. Once masked holds a value,
 * it shows a code field, two password fields, a reset button and resend and back buttons. Every
 * input lives in MutableState holders owned by the caller, so values survive recomposition; busy,
 * masked and error are only read here. One error line at the bottom shows either the local
 * mismatch message or error.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.primaryGreen
import cc.cd.futbolizinda.ui.theme.textLight

/**
 * The caller must keep login holding the value that was sent, because forgotReset and the resend
 * button both read login.value in the second step.
 */
internal class ForgotPasswordColumnContent(
    private val model: AuthViewModel,
    private val context: Context,
    private val onDone: () -> Unit,
    private val masked: androidx.compose.runtime.State<String?>,
    private val login: MutableState<String>,
    private val busy: androidx.compose.runtime.State<Boolean>,
    private val code: MutableState<String>,
    private val pass1: MutableState<String>,
    private val pass2: MutableState<String>,
    private val localErr: MutableState<String?>,
    private val error: androidx.compose.runtime.State<String?>
) {
    /**
     * As an extension on ColumnScope, it can only be called from inside a Column content lambda,
     * and it lays out its own inner Column with 18 dp padding.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            Modifier.padding(18.dp)
        ) {
            // No code has been sent yet: ask for the login first
            if (masked.value == null) {
                Text("Рамзро фаромӯш кардед?", color = primaryGreen, fontSize = 19.sp,
                    fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth())
                Text("Юзерном ё почтаи электронии худро ворид кунед — ба почтаи ба акаунт пайвастшуда код меравад.",
                    color = textLight, fontSize = 13.sp, textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 14.dp))
                OutlinedTextField(
                    value = login.value,
                    onValueChange = { login.value = it.trim().take(150) },
                    label = { AuthUsernameOrEmailLabel() }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(14.dp))
                val isBusy = busy.value
                // The send button stays disabled while busy is true or the login is empty.
                val enabled = !isBusy && login.value.isNotBlank()
                Button(onClick = { model.forgotSend(login.value) }, enabled = enabled,
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = brandGreen)) {
                    ForgotPasswordRequestLabel(busy)
                }
            } else {
                Text("Коди 5-рақама", color = primaryGreen, fontSize = 19.sp,
                    fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth())
                // Within this branch the value is non-null, so the sentence shows it as is.
                val maskedOk = masked.value
                Text(
                    "Код ба $maskedOk фиристода шуд (папкаи Spam-ро ҳам санҷед. Шояд код ба папкаи СПАМ дар почтаи шумо рафта бошад).",
                    color = textLight, fontSize = 13.sp, textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 14.dp))
                CodeField(code.value, { code.value = it })
                Spacer(Modifier.height(8.dp))
                PasswordField(pass1.value, { pass1.value = it }, "Рамзи нав (ҳадди ақал 4 аломат)")
                Spacer(Modifier.height(8.dp))
                PasswordField(pass2.value, { pass2.value = it }, "Рамзи навро такрор кунед")
                Spacer(Modifier.height(14.dp))
                val isBusy = busy.value
                // Exactly 5 characters are required, so "1234" or "123456" keeps the button
                // disabled; only the length is checked here.
                val codeOk = code.value.length == 5
                // Each password only has to be non-blank to enable the button.
                val pass1Ok = pass1.value.isNotBlank()
                val pass2Ok = pass2.value.isNotBlank()
                val enabled = !isBusy && codeOk && pass1Ok && pass2Ok
                // The match check runs on click rather than in enabled, so the user gets a visible
                // message; a matching pair sets localErr back to null and hides an earlier
                // mismatch message.
                Button(onClick = {
                    val mismatch = pass1.value != pass2.value
                    val err = if (mismatch) "Рамзҳо мувофиқ нестанд" else null
                    localErr.value = err
                    if (localErr.value == null)
                        model.forgotReset(login.value, code.value, pass1.value) {
                            Toast.makeText(context, "Рамзи нав гузошта шуд. Акнун ворид шавед.", Toast.LENGTH_LONG).show()
                            onDone()
                        }
                }, enabled = enabled, modifier = Modifier.fillMaxWidth().height(48.dp),
                   colors = ButtonDefaults.buttonColors(containerColor = brandGreen)) {
                    ForgotPasswordResetLabel(busy)
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top) {
                    // Resend reuses the stored login and is blocked only by busy, not by the code
                    // or password fields.
                    TextButton(onClick = { model.forgotSend(login.value) }, enabled = !busy.value) {
                        Text("Аз нав фиристод", fontSize = 12.sp)
                    }
                    // The code is cleared before forgotBack is called, so coming back to this step
                    // starts with an empty code field; the passwords and login are kept.
                    TextButton(onClick = { code.value = ""; model.forgotBack() }) {
                        Text("Бозгашт", fontSize = 12.sp)
                    }
                }
            }
            (localErr.value ?: error.value)?.let {
                Spacer(Modifier.height(10.dp))
                Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
            }
        }
    }
}
