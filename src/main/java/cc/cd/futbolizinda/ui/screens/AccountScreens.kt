/*
 * Builds two account screens: a password-reset flow and a security page for changing email or
 * password and deleting the account, plus the deletion dialog and a shared section card. Both
 * screens get an AuthViewModel from the app factory, collect its flows and keep text-field input
 * in remembered state. They pass those State holders into section classes that read and update
 * them. One-off info messages are shown once, as a toast or a snackbar, and then cleared in the
 * view model. The security page fetches the account whenever the signed-in user id changes and
 * renders its sections only once that account is present.
 */
package cc.cd.futbolizinda.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.ui.components.SubTopBar
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.BgLight
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.CardLight
import cc.cd.futbolizinda.ui.theme.DangerRed
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextLight

/**
 * Used only to tint the icon in the delete-account dialog.
 */
internal val WarnOrange = androidx.compose.ui.graphics.Color(0xFFE65100)

/** Forgot password: email code → reset → back to login. */
@Composable
fun ForgotPasswordScreen(onBack: () -> Unit, onDone: () -> Unit) {
    val vm: AuthViewModel = viewModel(factory = rememberAppFactory())
    // busy and error stay as State objects rather than delegated values, so the content class can
    // read their current value each time it runs.
    val busy = vm.busy.collectAsState(); val error = vm.errorMessage.collectAsState()
    val info by vm.info.collectAsState(); val masked = vm.forgotMasked.collectAsState()
    val ctx = LocalContext.current
    // The login, code and two password fields live here, so they survive recomposition and can be
    // handed to the content class.
    val login = remember { mutableStateOf("") }; val code = remember { mutableStateOf("") }
    val p1 = remember { mutableStateOf("") }; val p2 = remember { mutableStateOf("") }; val localErr = remember { mutableStateOf<String?>(null) }
    // Each new non-null message is toasted once and then cleared. The clear sets info back to
    // null, which restarts this effect with nothing to show.
    LaunchedEffect(info) { info?.let { Toast.makeText(ctx, it, Toast.LENGTH_SHORT).show(); vm.clearInfo() } }
    Scaffold(topBar = { SubTopBar("Барқарор кардани рамз", onBack, Icons.Default.Key) }, containerColor = BgLight, contentWindowInsets = WindowInsets(0, 0, 0, 0)) { p ->
        Column(Modifier.padding(p).fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp)) {
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = CardLight)) {
                // A null masked value means no reset request has succeeded yet. Once the view
                // model sets it, the content switches to the code and new-password step.
                with(ForgotPasswordColumnContent(vm, ctx, onDone, masked, login, busy, code, p1, p2, localErr, error)) { Content() }
            }
        }
    }
}

/**
 * Change email, change password, delete account,
 * and guest view when logged out.
 */
@Composable
fun AccountSecurityScreen(onBack: () -> Unit, onDone: () -> Unit = onBack, onGoLogin: () -> Unit = {}) {
    val vm: AuthViewModel = viewModel(factory = rememberAppFactory())
    val user by vm.user.collectAsState(); val account by vm.account.collectAsState()
    // busy is kept both as a State, for the section classes, and as a plain delegated value for
    // the dialog and the effect at the end.
    val busyState = vm.busy.collectAsState(); val busy by busyState; val error by vm.errorMessage.collectAsState()
    val info by vm.info.collectAsState(); val pwdStage = vm.pwdStage.collectAsState()
    val snack = remember { SnackbarHostState() }
    val newEmail = remember { mutableStateOf("") }; val emailCode = remember { mutableStateOf("") }
    val pwdCode = remember { mutableStateOf("") }; val p1 = remember { mutableStateOf("") }
    val p2 = remember { mutableStateOf("") }; val localErr = remember { mutableStateOf<String?>(null) }
    // The State itself is passed to the delete section, which sets it to open the dialog that is
    // rendered after the Scaffold. deleting stays true while a deletion is in flight.
    val showDeleteState = remember { mutableStateOf(false) }; var showDelete by showDeleteState; var deleting by remember { mutableStateOf(false) }
    val ctx = LocalContext.current

    // Keyed on the user id, so the account reloads after login or when the user changes, but not
    // on other changes to the user object.
    LaunchedEffect(user?.id) { if (user != null) vm.loadAccount() }
    // Same show-once-then-clear pattern as the reset screen, but through the snackbar.
    // showSnackbar suspends until it is dismissed, so clearInfo runs only after that.
    LaunchedEffect(info) { info?.let { snack.showSnackbar(it); vm.clearInfo() } }

    Scaffold(topBar = { SubTopBar("Почта ва рамз", onBack, Icons.Default.Lock) }, snackbarHost = { SnackbarHost(snack) }, containerColor = BgLight, contentWindowInsets = WindowInsets(0, 0, 0, 0)) { p ->
        Column(Modifier.padding(p).fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp)) {
            // The deleting flag keeps this branch from switching to the guest prompt if user turns
            // null while a deletion is still running.
            if (user == null && !deleting) {
                Column(Modifier.fillMaxWidth().padding(top = 40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Барои ин саҳифа ба акаунт ворид шавед", color = TextLight, fontSize = 15.sp, textAlign = TextAlign.Center); Spacer(Modifier.height(14.dp))
                    Button(onClick = onGoLogin, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = BrandGreen)) { Text("Ворид") }
                }
            } else {
                // Copied to a local val so the null check below smart-casts for the section calls.
                val acc = account
                // The delete dialog shows its own error, so the banner is hidden while it is open
                val msg = (localErr.value ?: error)?.takeIf { !showDelete }
                msg?.let {
                    Text(it, modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(Color(0x14E53935)).padding(10.dp), color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
                    Spacer(Modifier.height(10.dp))
                }
                // A missing account means the load is pending or failed. An error swaps the
                // spinner for a retry button, which clears the error first and then reloads.
                if (acc == null) {
                    Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                        if (error != null) TextButton(onClick = { vm.clearError(); vm.loadAccount() }) { Text("Бори дигар") }
                        else CircularProgressIndicator(color = PrimaryGreen)
                    }
                } else {
                    AccCard(Icons.Default.Email, "Почтаи электронӣ") {
                        AccountSecurityEmailSection(acc, vm, emailCode, busyState, newEmail)
                    }
                    Spacer(Modifier.height(12.dp))
                    AccCard(Icons.Default.Key, "Иваз кардани рамз") {
                        with(AccountSecurityPasswordSection(acc, vm, pwdStage, busyState, pwdCode, p1, p2, localErr)) { Content() }
                    }
                    // Accounts whose role is "admin" never see the delete section. A null user
                    // also passes this check.
                    if (user?.role != "admin") {
                        Spacer(Modifier.height(12.dp))
                        AccCard(Icons.Default.PersonRemove, "Нест кардани акаунт", DangerRed) {
                            with(AccountSecurityDeleteSection(vm, busyState, showDeleteState)) { Content() }
                        }
                    }
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
    // The dialog sits outside the Scaffold and shows while showDelete is true. Dismissing is
    // ignored while busy and also clears any error. On confirm, deleting is set before the
    // request. The success callback closes the dialog, shows a toast and calls onDone.
    if (showDelete) DeleteAccountDialog(user?.username, busy, error, onDismiss = { if (!busy) { showDelete = false; vm.clearError() } }, onConfirm = { pw ->
        deleting = true; vm.deleteAccount(pw) { showDelete = false; Toast.makeText(ctx, "Акаунти шумо нест карда шуд", Toast.LENGTH_LONG).show(); onDone() }
    })
    // When a request ends with an error, deleting is reset, so a failed deletion leaves the page
    // usable. It also runs after errors from other actions, when deleting is already false.
    LaunchedEffect(error, busy) { if (error != null && !busy) deleting = false }
}

@Composable
private fun DeleteAccountDialog(username: String?, busy: Boolean, error: String?, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    var pw by remember { mutableStateOf("") }; var agree by remember { mutableStateOf(false) }
    AlertDialog(onDismissRequest = onDismiss, confirmButton = {
        Button(onClick = { onConfirm(pw) }, enabled = !busy && agree && pw.isNotEmpty(), colors = ButtonDefaults.buttonColors(containerColor = DangerRed)) {
            if (busy) CircularProgressIndicator(modifier = Modifier.size(18.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp) else Text("Нест кардан")
        }
    }, dismissButton = { TextButton(onClick = onDismiss, enabled = !busy) { Text("Бекор") } },
    icon = { Icon(Icons.Default.PersonRemove, null, tint = WarnOrange) },
    title = { Text("Нест кардани акаунт", fontWeight = FontWeight.Bold) },
    text = { Column { Text("Акаунти ${if (username != null) "@$username" else "шумо"} ва ҳамаи маълумоти он бебозгашт нест мешаванд. Ин амалро бекор кардан мумкин нест.", fontSize = 14.sp, lineHeight = 20.sp); Spacer(Modifier.height(12.dp)); PasswordField(pw, { pw = it }, "Рамзи худро ворид кунед"); Spacer(Modifier.height(6.dp)); Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) { Checkbox(checked = agree, onCheckedChange = { agree = it }, colors = CheckboxDefaults.colors(checkedColor = DangerRed)); Text("Ман мефаҳмам, ки ин бебозгашт аст", fontSize = 13.sp) } ; if (error != null) { Spacer(Modifier.height(4.dp)); Text(error, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) } } })
}

/**
 * Draws a card with an icon and bold title header, then the caller's content in a ColumnScope. The
 * icon tint defaults to PrimaryGreen, and the delete section passes DangerRed.
 */
@Composable
private fun AccCard(icon: androidx.compose.ui.graphics.vector.ImageVector, title: String, iconTint: androidx.compose.ui.graphics.Color = PrimaryGreen, content: @Composable ColumnScope.() -> Unit) {
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = CardLight)) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) { Icon(icon, null, tint = iconTint, modifier = Modifier.size(20.dp)); Spacer(Modifier.width(8.dp)); Text(title, fontWeight = FontWeight.Bold, fontSize = 16.sp, color = TextDark) }
            Spacer(Modifier.height(10.dp)); content()
        }
    }
}
