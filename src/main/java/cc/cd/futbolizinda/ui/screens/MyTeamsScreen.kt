/*
 * Shows the user's favorite teams with their upcoming fixtures and push settings. Favorites and
 * push preferences are collected from app-level flows. A view model loads fixtures for the current
 * set of favorite ids and reloads whenever that set changes. Notification permission lives in
 * local state that the permission launcher's result updates. Removal first stores the chosen team
 * in a nullable state that opens a confirmation dialog, then runs in this composition's coroutine
 * scope. PrefSwitch is a labeled toggle row whose state belongs to its caller.
 */
package cc.cd.futbolizinda.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.data.FavTeam
import cc.cd.futbolizinda.data.PushPrefs
import cc.cd.futbolizinda.push.PushManager
import cc.cd.futbolizinda.ui.components.SubTopBar
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.bgLight
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.textDark
import kotlinx.coroutines.launch

/**
 * Color in ARGB form; the leading FF makes it fully opaque.
 */
val StarGold = Color(0xFFF59E0B)

/**
 * Below API 33 (TIRAMISU), POST_NOTIFICATIONS is not a runtime permission, so the check
 * short-circuits to true. From 33 on, the result depends on the actual grant.
 */
private fun myTeamsHasPerm(context: Context) =
    android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
        PackageManager.PERMISSION_GRANTED

/**
 * "Дастаҳои ман": favorite teams with their next fixtures and the push
 * preferences; removal asks for confirmation first.
 */
@Composable
fun MyTeamsScreen(
    onBack: () -> Unit,
    onTeamClick: (String) -> Unit,
    onMatchClick: (String) -> Unit,
    onSearch: () -> Unit,
) {
    val context = LocalContext.current
    // The cast throws ClassCastException unless the application class is FutboliZindaApp.
    val app = context.applicationContext as FutboliZindaApp
    // Until the flow first emits, the list is empty and the search prompt is shown.
    val teams: State<List<FavTeam>> = app.favorites.teamsFlow.collectAsState(initial = emptyList())
    // Holds default PushPrefs until the preferences flow first emits.
    val prefs: State<PushPrefs> = app.favorites.prefsFlow.collectAsState(initial = PushPrefs())
    val scope = rememberCoroutineScope()

    val vm: MyTeamsViewModel = viewModel(factory = rememberAppFactory())
    val games by vm.games.collectAsState()
    val loading by vm.loading.collectAsState()

    // Team awaiting removal confirmation; null while no dialog is shown.
    val confirmRemove = remember { mutableStateOf<FavTeam?>(null) }

    // A Set is used as the effect key, so order does not matter: favorites [A, B] re-emitted as
    // [B, A] give the equal key {A, B}, and no reload happens. Adding or removing a team changes
    // the key, which cancels any running load and calls vm.load with the new ids.
    val ids = teams.value.map { it.id }.toSet()
    LaunchedEffect(ids) { vm.load(ids) }

    // Reconcile the server-side push membership with the local favorites on entry.
    LaunchedEffect(Unit) { PushManager.syncWithServer(context) }

    // Checked once when this enters composition, after which only the launcher callback changes
    // it. A grant made in system settings is seen only when the screen is composed again.
    val permGranted = remember { mutableStateOf(myTeamsHasPerm(context)) }
    // The remember has no key, so availability is read once and never rechecked while the screen
    // stays composed.
    val pushAvailable = remember { PushManager.isAvailable(context) }
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted -> permGranted.value = granted }

    // MyTeams gets the State holders themselves, not their values, so it can read teams and prefs
    // and set permGranted and confirmRemove. Games and loading are passed as already-read values.
    Scaffold(
        topBar = {
            SubTopBar("Дастаҳои ман", onBack, Icons.Default.Star) { MyTeamsScreenSearchAction(onSearch) }
        },
        containerColor = bgLight,
    ) { pad ->
        MyTeams(
            pad, teams, games, loading, permGranted, pushAvailable, prefs, app, context, scope,
            permLauncher, onSearch, onMatchClick, onTeamClick, confirmRemove,
        )
    }

    // The dialog is closed right away while removal continues in the coroutine. The scope belongs
    // to this composition, so leaving the screen cancels a removal still running.
    confirmRemove.value?.let { team ->
        AlertDialog(
            onDismissRequest = { confirmRemove.value = null },
            title = { Text("Дастаро нест кардан?") },
            text = { Text("«${team.name.ifBlank { "#" + team.id }}» аз «Дастаҳои ман» хориҷ карда шавад?") },
            confirmButton = {
                TextButton(onClick = {
                    // PushManager.removeTeam: the local list, the topics, then the server.
                    scope.launch { removeTeam(context, team) }
                    confirmRemove.value = null
                }) { Text("Нест кардан") }
            },
            dismissButton = {
                TextButton(onClick = { confirmRemove.value = null }) { Text("Бекор") }
            },
        )
    }
}

/**
 * The row holds no state. Tapping anywhere on it calls onChange(!checked), while the Switch
 * reports its new value directly. In both cases the caller must pass the new value back as
 * checked, or the toggle will not move.
 */
@Composable
internal fun PrefSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { onChange(!checked) }
            .padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the label all width left over, which pushes the switch to the row's end.
        Text(label, color = textDark, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Switch(
            checked = checked,
            onCheckedChange = onChange,
            colors = SwitchDefaults.colors(checkedTrackColor = brandGreen),
        )
    }
}
