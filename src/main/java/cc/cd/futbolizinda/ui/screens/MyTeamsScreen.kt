package cc.cd.futbolizinda.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.rememberCoroutineScope
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.data.FavTeam
import cc.cd.futbolizinda.data.PushPrefs
import cc.cd.futbolizinda.push.PushManager
import cc.cd.futbolizinda.ui.components.HeaderAction
import cc.cd.futbolizinda.ui.components.SubTopBar
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.bgLight
import cc.cd.futbolizinda.ui.theme.borderLight
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.orangeWeb
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textMuted
import kotlinx.coroutines.launch

val StarGold = Color(0xFFF59E0B)

/**
 * Below API 33 notifications need no runtime grant, so the permission counts as held there.
 */
private fun myTeamsHasPerm(context: Context) =
    android.os.Build.VERSION.SDK_INT < 33 ||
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
    // This requires the application class to be FutboliZindaApp; any other class causes a
    // ClassCastException.
    val app = context.applicationContext as FutboliZindaApp
    // Until the flow first emits, the list is empty and the empty state is shown.
    val teams by app.favorites.teamsFlow.collectAsState(initial = emptyList())
    val prefs by app.favorites.prefsFlow.collectAsState(initial = PushPrefs())
    val scope = rememberCoroutineScope()

    val vm: MyTeamsViewModel = viewModel(factory = rememberAppFactory())
    val games by vm.games.collectAsState()
    val loading by vm.loading.collectAsState()

    // Team awaiting removal confirmation; null while no dialog is shown.
    val pendingRemove = remember { mutableStateOf<FavTeam?>(null) }

    // Keyed on the set of ids, so reordering or renaming favorites does not reload fixtures; only
    // adding or removing a team does. An empty set is still passed to load.
    LaunchedEffect(teams.map { it.id }.toSet()) {
        vm.load(teams.map { it.id }.toSet())
    }

    // Reconcile the server-side push membership with the local favorites on entry.
    LaunchedEffect(Unit) { PushManager.syncWithServer(context) }

    // Read once when the screen is first composed. After that it changes only through the launcher
    // result, so a grant made outside this screen shows up only after it is recomposed from
    // scratch.
    var hasPerm by remember { mutableStateOf(myTeamsHasPerm(context)) }
    // Checked once and kept for the life of this composition.
    val pushAvailable = remember { PushManager.isAvailable(context) }
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted -> hasPerm = granted }

    Scaffold(
        topBar = {
            SubTopBar(
                title = "Дастаҳои ман",
                onBack = onBack,
                actions = {
                    IconButton(onClick = onSearch) {
                        Icon(Icons.Default.Search, contentDescription = "Ҷустуҷӯ")
                    }
                },
            )
        },
        containerColor = bgLight,
    ) { pad ->

        Box(
            Modifier
                .fillMaxSize()
                .padding(pad),
        ) {
            if (teams.isEmpty()) {
                EmptyState(
                    title = "Ҳоло дастае илова нашудааст",
                    sub = "Аз «Се зона» ё «Гурӯҳҳо» ба Дастаҳои ман илова кунед. Баъд нишонида/интиҳои бозиҳо тавассути push мерасанд.",
                    action = "Дастаҳоро кӯр" to onSearch,
                )
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Ids act as list keys and must be unique, because LazyColumn rejects
                    // duplicate keys.
                    items(teams, key = { it.id }) { t ->
                        val cat = teamCategory[t.id]
                        // Ids with no category entry use the last colour.
                        val color = when (cat) {
                            TeamCategory.TAJK -> brandGreen
                            TeamCategory.REGIONAL -> Color(0xFF1D5A8A)
                            else -> Color(0xFF6B00A0)
                        }
                        // A full name from teamTj takes precedence; the name stored with the
                        // favorite is the fallback.
                        val savedName = teamTj[t.id]?.fullName ?: t.name
                        // The first game in the list order of games where the team plays at home
                        // or away; when there is none, the fixture line is hidden.
                        val next = games.firstOrNull { it.homeTeamId == t.id || it.awayTeamId == t.id }
                        Surface(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                .border(1.dp, borderLight, RoundedCornerShape(8.dp)),
                            shape = RoundedCornerShape(8.dp),
                        ) {
                            // clickable comes before padding, so the padded area also opens the
                            // team.
                            Row(
                                Modifier
                                    .clickable { onTeamClick(t.id) }
                                    .padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Surface(
                                    modifier = Modifier.size(10.dp),
                                    shape = RoundedCornerShape(5.dp),
                                    color = color,
                                ) {}
                                Spacer(Modifier.width(10.dp))
                                Column(Modifier.weight(1f)) {
                                    Text(savedName, fontWeight = FontWeight.Bold, fontSize = 14.sp, color = textDark)
                                    Text(teamCategoryLabel(t.id), fontSize = 11.sp, color = textMuted)
                                    val nf = next
                                    if (nf != null) {
                                        Spacer(Modifier.height(2.dp))
                                        val t1 = teamTj[nf.homeTeamId]?.fullName ?: nf.homeTeamName
                                        val t2 = teamTj[nf.awayTeamId]?.fullName ?: nf.awayTeamName
                                        // When shortDate returns an empty string, the date in
                                        // brackets is left out.
                                        val d = shortDate(nf.dateEvent)
                                        Text(
                                            "Наздик: $t1 – $t2${if (d.isNotEmpty()) " ($d)" else ""}",
                                            fontSize = 11.sp,
                                            color = brandGreen,
                                            fontWeight = FontWeight.Bold,
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis,
                                        )
                                    }
                                    Text(
                                        "Push фаъол: хабарҳо вақти муқаррарӣ ба сервер фиристода мешаванд.",
                                        fontSize = 11.sp,
                                        color = textMuted,
                                    )
                                }
                                // This only opens the confirmation dialog; the team is removed
                                // from the dialog's confirm button.
                                IconButton(onClick = {
                                    pendingRemove.value = t
                                }) {
                                    Icon(
                                        Icons.Default.StarBorder,
                                        contentDescription = "Хориҷ шудан аз Дастаҳо",
                                        tint = StarGold,
                                    )
                                }
                            }
                        }
                    }

                    // Push preferences card.
                    item {
                        Surface(
                            Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp),
                            border = BorderStroke(1.dp, borderLight),
                        ) {
                            Column(Modifier.padding(12.dp)) {
                                Text("Push-и рӯйдодҳо:", color = textDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                Text("Танҳо дастаҳои Дастаҳои ман. Push фақат шарҳи бозӣ аст, на интиҳои зинда.", color = textMuted, fontSize = 11.sp)
                                Spacer(Modifier.height(6.dp))
                                // The banner shows only when the permission is missing and push is
                                // available. In every other case the "active" line is shown.
                                if (!hasPerm && pushAvailable) {
                                    Surface(
                                        Modifier.fillMaxWidth(),
                                        shape = RoundedCornerShape(8.dp),
                                        color = orangeWeb.copy(alpha = 0.08f),
                                        border = BorderStroke(1.dp, orangeWeb),
                                    ) {
                                        Column(Modifier.padding(10.dp)) {
                                            Text("Хабарномаҳо хомӯш/иҷозат надодан.", color = textDark, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                            Spacer(Modifier.height(4.dp))
                                            // On API 33+ this both starts the system permission
                                            // dialog and calls PushManager; on older versions only
                                            // PushManager is asked.
                                            Button(
                                                onClick = {
                                                    if (android.os.Build.VERSION.SDK_INT >= 33) {
                                                        permLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                                                    }
                                                    PushManager.requestPermissionIfNeeded(context)
                                                },
                                                shape = RoundedCornerShape(6.dp),
                                                colors = ButtonDefaults.buttonColors(containerColor = brandGreen),
                                            ) { Text("Фаъол кардан", fontSize = 11.sp, fontWeight = FontWeight.Bold) }
                                        }
                                    }
                                } else {
                                    Text(
                                        "Хабарномаҳо фаъоланд (push).",
                                        color = brandGreen,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.Medium,
                                    )
                                }
                                Spacer(Modifier.height(6.dp))
                                // Each switch writes a copy of the prefs value collected at this
                                // composition, with only its own field changed.
                                PrefSwitch("Фаромӯш фурӯ наомад", prefs.kickOff) { v ->
                                    scope.launch { app.favorites.setPushPrefs(prefs.copy(kickOff = v)) }
                                }
                                PrefSwitch("Гӯл ба гол", prefs.goals) { v ->
                                    scope.launch { app.favorites.setPushPrefs(prefs.copy(goals = v)) }
                                }
                                PrefSwitch("Хулосаи пурра пас аз хотима", prefs.final) { v ->
                                    scope.launch { app.favorites.setPushPrefs(prefs.copy(final = v)) }
                                }
                                PrefSwitch("Хабарҳои зинда", prefs.live) { v ->
                                    scope.launch { app.favorites.setPushPrefs(prefs.copy(live = v)) }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    // The dialog is closed right away while removal continues in the coroutine. The scope belongs
    // to this composition, so leaving the screen cancels any removal or sync still running.
    pendingRemove.value?.let { team ->
        androidx.compose.material3.AlertDialog(
            onDismissRequest = { pendingRemove.value = null },
            title = { Text("Дастаро нест кардан?") },
            text = { Text("«${team.name}» аз «Дастаҳои ман» хориҷ карда шавад?") },
            confirmButton = {
                androidx.compose.material3.TextButton(onClick = {
                    scope.launch {
                        // The local removal runs first so that the sync that follows reconciles
                        // against a list that no longer holds this team.
                        FavoriteTeamManager.remove(context, team.id)
                        cc.cd.futbolizinda.push.PushManager.syncWithServer(context)
                    }
                    pendingRemove.value = null
                }) { Text("Нест кардан") }
            },
            dismissButton = {
                androidx.compose.material3.TextButton(onClick = { pendingRemove.value = null }) {
                    Text("Бекор")
                }
            },
        )
    }
}

@Composable
private fun PrefSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // Tapping anywhere on the row sends the inverted value through the same callback the Switch
    // uses.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { onChange(!checked) }
            .padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = textDark, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Switch(
            checked = checked,
            onCheckedChange = onChange,
            colors = SwitchDefaults.colors(checkedTrackColor = brandGreen),
        )
    }
}
