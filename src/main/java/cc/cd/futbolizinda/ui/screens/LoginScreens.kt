/*
 * Holds the login and registration forms, both backed by an AuthViewModel obtained through the app
 * factory. Each form keeps its field text in local remembered state and reads busy, error and, for
 * registration, username status from the view model's flows. On first composition each form clears
 * any error left in the view model, so the error line only shows failures from this visit. The
 * submit button is enabled only when the view model is not busy and the required fields are
 * filled. The button hands its navigation callbacks to the view model. Both forms sit inside
 * AuthForm, which puts the logo and app name above the fields.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.ui.components.AppLogo
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.BgLight
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextLight

/** Login by username or e-mail; a success goes back to where the user came from. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginScreen(onBack: () -> Unit, onBackToLogin: () -> Unit, onRegister: () -> Unit, onForgot: () -> Unit) {
    val vm: AuthViewModel = viewModel(factory = rememberAppFactory())
    // Kept as a State object rather than a delegated value, because LoginButtonContent takes the
    // State itself.
    val busy = vm.busy.collectAsState()
    val error by vm.errorMessage.collectAsState()
    // Field text lives in remember, so it lasts only while this screen stays in composition.
    var login by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Keyed on Unit, so this runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.clearError() }
    Scaffold(
        topBar = { TopAppBar(title = { Text("Воридшавӣ") }, navigationIcon = { LoginScreenBackButton(onBack) }) },
        containerColor = BgLight,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { p ->
        AuthForm(p) {
            // The e-mail keyboard is used because this one field accepts either a username or an
            // e-mail address.
            InputField(Icons.Default.Person, login, { login = it }, "Юзерном ё почта", KeyboardType.Email)
            Spacer(Modifier.height(10.dp))
            PasswordField(password, { password = it }, "Рамз")
            Spacer(Modifier.height(16.dp))
            // The login is trimmed before sending, but the password is sent exactly as typed. The
            // enable rule uses isNotBlank for the login, so a login of only spaces cannot be sent,
            // and isNotEmpty for the password. onBackToLogin is handed to the view model as the
            // callback for the call.
            Button(
                onClick = { vm.login(login.trim(), password, onBackToLogin) },
                enabled = !busy.value && login.isNotBlank() && password.isNotEmpty(),
                modifier = Modifier.fillMaxWidth().height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = BrandGreen),
            ) { LoginButtonContent(busy) }
            // Drawn only while the view model holds an error message; the spacer is part of the
            // same block, so no gap is left when there is no error.
            error?.let { Spacer(Modifier.height(8.dp)); Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
            // The two links sit at opposite ends of one full-width row.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                TextButton(onClick = onForgot) { Text("Рамзро фаромӯш кардед?", color = TextLight) }
                TextButton(onClick = onRegister) { Text("Сабти ном", color = PrimaryGreen, fontWeight = FontWeight.Bold) }
            }
        }
    }
}

/**
 * Registration. A success with an e-mail still to confirm opens the account page (onAccount);
 * otherwise it goes back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterScreen(onBack: () -> Unit, onBackToLogin: () -> Unit, onAccount: () -> Unit) {
    val vm: AuthViewModel = viewModel(factory = rememberAppFactory())
    val busy = vm.busy.collectAsState()
    val error by vm.errorMessage.collectAsState()
    // Either null, which hides the status line, or a pair of a success flag and the text to show
    // under the username field.
    val usernameStatus by vm.usernameStatus.collectAsState()
    var fullName by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var p1 by remember { mutableStateOf("") }
    var p2 by remember { mutableStateOf("") }
    // Holds only the password-mismatch message; it is checked here and never sent to the view
    // model.
    var localErr by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { vm.clearError() }
    Scaffold(
        topBar = { TopAppBar(title = { Text("Сабти ном") }, navigationIcon = { RegisterScreenBackButton(onBack) }) },
        containerColor = BgLight,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { p ->
        AuthForm(p) {
            InputField(Icons.Default.Person, fullName, { fullName = it }, "Ному насаб")
            Spacer(Modifier.height(10.dp))
            // Every change to the username text is passed straight to checkUsername, untrimmed.
            InputField(Icons.Default.AlternateEmail, username, { username = it; vm.checkUsername(it) }, "Юзерном")
            // The pair is destructured: a true flag colours the text green and a false one uses
            // the theme's error colour.
            usernameStatus?.let { (ok, text) ->
                Text(text, color = if (ok) PrimaryGreen else MaterialTheme.colorScheme.error, fontSize = 12.sp)
            }
            Spacer(Modifier.height(10.dp))
            // The e-mail field is not part of the enable rule, so registration can go ahead with
            // it left empty.
            InputField(Icons.Default.Email, email, { email = it }, "Почтаи электронӣ (ихтиёрӣ)", KeyboardType.Email)
            Spacer(Modifier.height(10.dp))
            PasswordField(p1, { p1 = it }, "Рамз")
            Spacer(Modifier.height(10.dp))
            PasswordField(p2, { p2 = it }, "Рамзро такрор кунед")
            Spacer(Modifier.height(16.dp))
            // On a tap, the mismatch check runs first. For example, "abc" against "abd" sets
            // localErr and nothing is sent. A later tap with matching passwords resets localErr to
            // null and calls register. None of the fields are trimmed here, unlike the login. A
            // non-null pending value in the callback opens the account page, and null goes back.
            // Below the button, localErr takes priority over the view model's error when both are
            // set.
            Button(
                onClick = {
                    localErr = if (p1 != p2) "Рамзҳо мувофиқ нестанд" else null
                    if (localErr == null) vm.register(fullName, username, email, p1) { pending ->
                        if (pending != null) onAccount() else onBackToLogin()
                    }
                },
                enabled = !busy.value && fullName.isNotBlank() && username.isNotBlank() && p1.isNotEmpty(),
                modifier = Modifier.fillMaxWidth().height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = BrandGreen),
            ) { RegisterButtonContent(busy) }
            (localErr ?: error)?.let { Spacer(Modifier.height(8.dp)); Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
        }
    }
}

/** The logo over a scrolling column of fields. */
@Composable
private fun AuthForm(padding: androidx.compose.foundation.layout.PaddingValues, content: @Composable () -> Unit) {
    // The Scaffold padding is applied outside the scroll, so content never slides under the top
    // bar. The 20dp padding comes after verticalScroll, so it scrolls along with the fields.
    Column(
        Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppLogo(64, 16)
        Spacer(Modifier.height(8.dp))
        Text("Футболи Зинда", color = TextDark, fontWeight = FontWeight.ExtraBold, fontSize = 20.sp)
        Spacer(Modifier.height(20.dp))
        // The fields are emitted inside this Column, so they stack under the logo and share its
        // horizontal centring.
        content()
    }
}
