/*
 * Holds the text fields and button labels used by the sign-in, forgot-password and
 * account-security forms. Each field is stateless: the caller owns the value and receives edits
 * through onValueChange, and only PasswordField keeps local state, namely whether its text is
 * visible. BusyLabel backs both forgot-password button labels, swapping the text for a spinner
 * while a request runs. The e-mail labels pick their wording from whether the account already has
 * an address.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import cc.cd.futbolizinda.network.dto.AccountInfo
import cc.cd.futbolizinda.ui.theme.TextLight

/** One-line text field with a leading icon and the placeholder as its label. */
@Composable
fun InputField(
    icon: ImageVector,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(placeholder) },
        leadingIcon = { Icon(icon, null, tint = TextLight) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth(),
    )
}

/** Password field, hidden until its eye icon is tapped. */
@Composable
fun PasswordField(value: String, onValueChange: (String) -> Unit, label: String) {
    // Starts hidden and lives only as long as this field is in the composition, since plain
    // remember does not survive configuration changes.
    val visible = remember { mutableStateOf(false) }
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (visible.value) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        trailingIcon = { IconButton(onClick = { visible.value = !visible.value }) { PasswordVisibilityIcon(visible) } },
        modifier = Modifier.fillMaxWidth(),
    )
}

/** The 5-digit code sent by e-mail: digits only, at most five. */
@Composable
fun CodeField(value: String, onValueChange: (String) -> Unit) {
    // Input is cleaned before the caller sees it: pasting "12a 3456" keeps the digits 123456 and
    // then the first five, giving "12345".
    OutlinedTextField(
        value = value,
        onValueChange = { onValueChange(it.filter(Char::isDigit).take(5)) },
        label = { Text("Код аз почта") },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
internal fun AuthUsernameOrEmailLabel() {
    Text("Юзерном ё почта")
}

/** Spinner while busy, else the label: the button content of the two forgot-password steps. */
@Composable
private fun BusyLabel(busy: State<Boolean>, label: String) {
    // The spinner is 18dp with a 2dp stroke so it fits where the text was; reading busy.value here
    // means only this label recomposes when busy changes.
    if (busy.value) CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
    else Text(label)
}

/**
 * The RowScope receiver lets this go straight into a Button's content slot.
 */
@Composable
internal fun RowScope.ForgotPasswordRequestLabel(busy: State<Boolean>) = BusyLabel(busy, "Код фиристодан")

@Composable
internal fun RowScope.ForgotPasswordResetLabel(busy: State<Boolean>) = BusyLabel(busy, "Рамзи нав гузоштан")

/** The new-address field's label: adding a first e-mail or changing the one there. */
@Composable
internal fun AccountSecurityEmailLabel(account: AccountInfo) {
    // A null or blank e-mail counts as none, so the label for adding a first address is shown.
    Text(if (account.email.isNullOrBlank()) "Почтаи электронӣ" else "Почтаи нав")
}

@Composable
internal fun RowScope.AccountSecurityEmailButtonLabel(account: AccountInfo) {
    // Uses the same test as the field label, so the field and its button always agree on adding
    // versus changing.
    Text(if (account.email.isNullOrBlank()) "Почта илова кардан" else "Почтаро иваз кардан")
}
