/*
 * Shows three profile screens built on two view models: the signed-in user's own tab, the edit
 * form and another user's public profile. ProfileScreen and UserProfileScreen both draw the card
 * through ProfileHeader, then add either a list of ProfileLink rows or an edit or block button.
 * ProfileEditScreen keeps the name, username and team pick in local state until save, and hands
 * them to AuthViewModel.saveProfile. An avatar goes from the system picker through jpegOf to
 * uploadAvatar. The username check, team search, busy flags and one-off info messages all live in
 * AuthViewModel flows that the screen collects.
 */
package cc.cd.futbolizinda.ui.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.data.AppTime
import cc.cd.futbolizinda.network.dto.FavTeamRef
import cc.cd.futbolizinda.network.dto.PublicUser
import cc.cd.futbolizinda.ui.components.CrestImage
import cc.cd.futbolizinda.ui.components.SubTopBar
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.BgLight
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.CardLight
import cc.cd.futbolizinda.ui.theme.DangerRed
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextLight
import java.io.ByteArrayOutputStream

/** The profile tab: the signed-in user with their links, or the login and register buttons. */
@Composable
fun ProfileScreen(
    onLoginClick: () -> Unit,
    onRegisterClick: () -> Unit,
    onProfileEdit: () -> Unit,
    onTeamClick: (String) -> Unit,
    onBlockedClick: () -> Unit,
    onAccountClick: () -> Unit,
    onFeedbackClick: () -> Unit,
    onTimezoneClick: () -> Unit,
) {
    val vm: AuthViewModel = viewModel(factory = rememberAppFactory())
    val user by vm.user.collectAsState()
    val profile by vm.myProfile.collectAsState()
    // Keyed on the user id, so the profile loads again when a different account signs in; while
    // signed out the let is skipped and nothing loads.
    LaunchedEffect(user?.id) { user?.let { vm.loadMyProfile(it.id) } }
    Column(Modifier.fillMaxSize().background(BgLight).statusBarsPadding().verticalScroll(rememberScrollState()).padding(16.dp)) {
        // Copied into a local val because the delegated property cannot be smart-cast after the
        // null check.
        val u = user
        if (u == null) {
            Column(Modifier.fillMaxWidth().padding(top = 40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Default.Person, null, tint = TextLight, modifier = Modifier.size(64.dp))
                Text("Ба профили худ ворид шавед", color = TextDark, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(16.dp))
                Button(onClick = onLoginClick, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = BrandGreen)) { Text("Воридшавӣ") }
                OutlinedButton(onClick = onRegisterClick, modifier = Modifier.fillMaxWidth()) { Text("Сабти ном") }
            }
            // Leaves the Column lambda early, so a signed-out user sees only the login and
            // register buttons.
            return@Column
        }
        // Until myProfile has loaded, or if it stays null, the header is built from the session
        // user's own id, name, username, avatar and team.
        ProfileHeader(profile ?: PublicUser(u.id, u.fullName, u.username, u.avatar, u.favTeam), onTeamClick)
        Spacer(Modifier.height(12.dp))
        ProfileLink(Icons.Default.Edit, "Таҳрири профил", onProfileEdit)
        ProfileLink(Icons.Default.Lock, "Почта ва рамз", onAccountClick)
        ProfileLink(Icons.Default.Block, "Корбарони блокшуда", onBlockedClick)
        // The time-zone name is read again on each recomposition, so the label follows a change
        // made on the time-zone screen once this screen recomposes.
        ProfileLink(Icons.Default.Schedule, "Минтақаи вақт · ${AppTime.shortName()}", onTimezoneClick)
        ProfileLink(Icons.Default.Feedback, "Хабар диҳед", onFeedbackClick)
    }
}

/** Avatar, name with badges, @username, favourite team and the counters of a public profile. */
@Composable
private fun ColumnScope.ProfileHeader(user: PublicUser, onTeamClick: (String) -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(CardLight).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        UserAvatar(user.avatar, user.fullName, 88)
        Spacer(Modifier.height(8.dp))
        UserNameLine(user.fullName, null, fontSize = 18.sp, isAdmin = user.isAdmin, isVerified = user.isVerified)
        user.username?.let { Text("@$it", color = TextLight, fontSize = 13.sp) }
        // A favourite team with a blank id is hidden; the edit screen uses the same blank-id test
        // for "no team".
        user.favTeam?.takeIf { it.id.isNotBlank() }?.let { team ->
            Row(
                Modifier.padding(top = 8.dp).clip(RoundedCornerShape(12.dp)).clickable { onTeamClick(team.id) }.padding(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CrestImage(team.crest, 20)
                Spacer(Modifier.width(6.dp))
                Text(team.name, color = TextDark, fontSize = 14.sp)
            }
        }
        Spacer(Modifier.height(10.dp))
        // The four counters always appear in this fixed order, including for users whose counts
        // are zero.
        val s = user.stats
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            Stat(s.comments, "шарҳ")
            Stat(s.predictions, "пешгӯӣ")
            Stat(s.quizPoints, "хол")
            Stat(s.duelWins, "ғалаба")
        }
    }
}

/**
 * One counter: the number in bold green above its short label.
 */
@Composable
private fun Stat(value: Int, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value.toString(), color = PrimaryGreen, fontWeight = FontWeight.ExtraBold, fontSize = 16.sp)
        Text(label, color = TextLight, fontSize = 11.sp)
    }
}

/**
 * One tappable row with an icon, a label that takes the spare width, and an arrow.
 */
@Composable
private fun ProfileLink(icon: ImageVector, label: String, onClick: () -> Unit) {
    // The outer vertical padding sits before clip and clickable, so the gap between rows is not
    // tappable; the 14.dp padding after clickable is.
    Row(
        Modifier.fillMaxWidth().padding(vertical = 3.dp).clip(RoundedCornerShape(12.dp)).background(CardLight)
            .clickable(onClick = onClick).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = PrimaryGreen, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(12.dp))
        Text(label, color = TextDark, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Icon(Icons.AutoMirrored.Filled.ArrowForward, null, tint = TextLight, modifier = Modifier.size(16.dp))
    }
}

/**
 * Editing the name, the @username (checked as it is typed), the favourite team (searched through
 * team_search.php) and the avatar (a picked image sent as JPEG, or removed).
 */
@Composable
fun ProfileEditScreen(onBack: () -> Unit) {
    val vm: AuthViewModel = viewModel(factory = rememberAppFactory())
    val user by vm.user.collectAsState()
    val busy by vm.busy.collectAsState()
    val avatarBusy by vm.avatarBusy.collectAsState()
    val error by vm.errorMessage.collectAsState()
    val info by vm.info.collectAsState()
    val usernameStatus by vm.usernameStatus.collectAsState()
    val teams by vm.teamResults.collectAsState()
    val searching by vm.teamSearching.collectAsState()
    val ctx = LocalContext.current
    // Renders nothing while signed out. This return comes before the remember calls, so no edit
    // state is created without a user.
    val u = user ?: return
    // Keyed on the user id: a new user value with the same id, for example after an avatar change,
    // keeps the typed text. A different account resets the field to its stored name.
    var fullName by remember(u.id) { mutableStateOf(u.fullName) }
    var username by remember(u.id) { mutableStateOf(u.username.orEmpty()) }
    // Null leaves the stored team as it is; a blank id clears it.
    var favTeam by remember(u.id) { mutableStateOf<FavTeamRef?>(null) }
    // Not keyed on the user, so a search query survives an account switch.
    var teamQuery by remember { mutableStateOf("") }
    // Each new info message is shown once as a toast and then cleared, so the same message is not
    // shown again on recomposition.
    LaunchedEffect(info) { info?.let { Toast.makeText(ctx, it, Toast.LENGTH_SHORT).show(); vm.clearInfo() } }
    // A cancelled pick gives a null uri and does nothing. A read failure or undecodable bytes both
    // reach uploadAvatar as null, through runCatching and jpegOf respectively.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) vm.uploadAvatar(runCatching { jpegOf(ctx.contentResolver.openInputStream(uri)!!.use { it.readBytes() }) }.getOrNull())
    }
    Scaffold(
        topBar = { SubTopBar("Таҳрири профил", onBack, Icons.Default.Edit) },
        containerColor = BgLight,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { p ->
        Column(Modifier.padding(p).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                UserAvatar(u.avatar, u.fullName, 72)
                Spacer(Modifier.width(12.dp))
                // While an upload or removal runs, the spinner replaces both buttons, so a second
                // pick cannot start.
                if (avatarBusy) CircularProgressIndicator(Modifier.size(24.dp), color = PrimaryGreen)
                else Column {
                    TextButton(onClick = { picker.launch("image/*") }) { Text("Иваз кардани акс") }
                    if (!u.avatar.isNullOrBlank()) TextButton(onClick = { vm.removeAvatar() }) { Text("Нест кардани акс", color = DangerRed) }
                }
            }
            Spacer(Modifier.height(12.dp))
            InputField(Icons.Default.Person, fullName, { fullName = it }, "Ному насаб")
            Spacer(Modifier.height(10.dp))
            // Every keystroke sends the current text to checkUsername; the result comes back
            // through usernameStatus.
            InputField(Icons.Default.AlternateEmail, username, { username = it; vm.checkUsername(it) }, "Юзерном")
            // The status is destructured into an ok flag and its message, which picks green or the
            // error colour.
            usernameStatus?.let { (ok, text) ->
                Text(text, color = if (ok) PrimaryGreen else MaterialTheme.colorScheme.error, fontSize = 12.sp)
            }
            Spacer(Modifier.height(14.dp))
            Text("Дастаи дӯстдошта", color = TextDark, fontWeight = FontWeight.Bold)
            // A local pick, including a removal, overrides the stored team. With no local pick,
            // shown is the stored team, and the label reads "—" whenever shown's id is blank.
            val shown = favTeam ?: u.favTeam
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(shown?.name?.takeIf { shown.id.isNotBlank() } ?: "—", color = TextDark, modifier = Modifier.weight(1f))
                if (shown != null && shown.id.isNotBlank()) TextButton(onClick = { favTeam = FavTeamRef() }) { Text("Нест кардан", color = DangerRed) }
            }
            // Each keystroke starts a team search with the current text; results arrive in teams
            // and searching drives the spinner.
            InputField(Icons.Default.Search, teamQuery, { teamQuery = it; vm.searchTeams(it) }, "Ҷустуҷӯи даста")
            if (searching) CircularProgressIndicator(Modifier.padding(8.dp).size(20.dp), color = PrimaryGreen)
            teams.forEach { t ->
                Row(
                    Modifier.fillMaxWidth().clickable { favTeam = FavTeamRef(t.id, t.name, t.crest); teamQuery = ""; vm.searchTeams("") }.padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CrestImage(t.crest, 22)
                    Spacer(Modifier.width(8.dp))
                    Text(t.name, color = TextDark)
                }
            }
            Spacer(Modifier.height(16.dp))
            // favTeam is still null if the team was never touched, so the save leaves the stored
            // team as it is. onBack is handed to saveProfile rather than called here.
            Button(
                onClick = { vm.saveProfile(fullName, username, favTeam, onBack) },
                enabled = !busy && fullName.isNotBlank(),
                modifier = Modifier.fillMaxWidth().height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = BrandGreen),
            ) { Text("Захира кардан") }
            error?.let { Spacer(Modifier.height(8.dp)); Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
        }
    }
}

/** The picked image re-encoded as JPEG; null when it is not an image. */
private fun jpegOf(bytes: ByteArray): ByteArray? {
    // decodeByteArray returns null for bytes it cannot decode, which turns a non-image file into a
    // null result.
    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
    // Any decodable format is re-encoded as JPEG at quality 85, so a PNG with transparency loses
    // its alpha channel.
    return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }.toByteArray()
}

/** Another user's public profile, by id or @username, with block and unblock. */
@Composable
fun UserProfileScreen(userId: String, onBack: () -> Unit, onTeamClick: (String) -> Unit, onEditProfile: () -> Unit) {
    val vm: UserProfileViewModel = viewModel(factory = rememberAppFactory())
    val state by vm.state.collectAsState()
    val ctx = LocalContext.current
    // Loads again whenever userId changes; the id may also be an @username, as the function's doc
    // says.
    LaunchedEffect(userId) { vm.load(userId) }
    Scaffold(
        topBar = { SubTopBar("Профил", onBack, Icons.Default.Person) },
        containerColor = BgLight,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { p ->
        Column(Modifier.padding(p).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            val user = state.user
            // Branch order matters. The spinner shows only while loading with no user yet, so a
            // reload keeps the current profile on screen. Once loading ends with no user, the
            // error or the default not-found text appears.
            when {
                state.loading && user == null -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally), color = PrimaryGreen)
                user == null -> Text(state.error ?: "Корбар ёфт нашуд", color = MaterialTheme.colorScheme.error)
                else -> {
                    ProfileHeader(user, onTeamClick)
                    Spacer(Modifier.height(12.dp))
                    // On one's own profile, an edit button replaces the block button.
                    if (state.isMe) {
                        Button(onClick = onEditProfile, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = BrandGreen)) { Text("Таҳрири профил") }
                    } else {
                        OutlinedButton(
                            onClick = { vm.toggleBlock { err -> err?.let { Toast.makeText(ctx, it, Toast.LENGTH_SHORT).show() } } },
                            enabled = !state.blockBusy,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text(if (state.isBlocked) "Кушодани блок" else "Блок кардан", color = if (state.isBlocked) PrimaryGreen else DangerRed) }
                    }
                }
            }
        }
    }
}
