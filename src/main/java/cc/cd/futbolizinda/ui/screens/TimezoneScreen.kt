/*
 * Lets the user pick the zone the app shows times in: either the device zone or a fixed city zone.
 * It also keeps that choice in step with the account. TimezoneScreen keeps the picked zone in
 * Compose state and refreshes a clock every 15 seconds. It draws a large clock card and then one
 * radio row per option through TzRow. Picking a different row stores it locally and passes the
 * zone to the view model with a callback that calls restartForTimezone. syncTimezoneWithAccount
 * compares the account's zone with AppTime's picked zone and reports whether the local one
 * changed.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.AppTime
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.ui.components.SubTopBar
import cc.cd.futbolizinda.ui.components.findActivity
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.BgLight
import cc.cd.futbolizinda.ui.theme.BorderLight
import cc.cd.futbolizinda.ui.theme.CardLight
import cc.cd.futbolizinda.ui.theme.Highlight
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextLight
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay

// Фаъолиятро аз нав бе аниматсия оғоз мекунад, то зонаи нав дар ҳама ҷо татбиқ шавад.
fun restartForTimezone(context: Context) {
    // A context with no activity behind it gets no restart; the call just returns.
    val activity = context.findActivity() ?: return
    val intent = Intent(activity, activity.javaClass)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    activity.startActivity(intent)
    // This runs right after startActivity so that the zero enter and exit resources apply to this
    // transition.
    activity.overridePendingTransition(0, 0)
}

// true бармегардонад, агар зонаи ҳисоб зонаи маҳаллиро иваз карда бошад.
suspend fun syncTimezoneWithAccount(context: Context, repo: FootballRepository): Boolean {
    // If reading the account zone fails, local state stays as it is and the result is false.
    val res = repo.timezoneGet()
    if (res !is ApiResult.Success) return false
    // A null from AppTime.valid means the account has no zone to use.
    val server = AppTime.valid(res.data.timezone)
    val local = AppTime.pickedZone
    // A server zone that differs from the local one wins, even when the local choice is null
    // (Automatic), and this is the only path that returns true. For example, server
    // "Asia/Dushanbe" with local null stores Dushanbe and returns true. Equal zones, or both null,
    // do nothing.
    if (server != null && server != local) {
        AppTime.setPicked(context, server)
        return true
    } else if (server == null && local != null) {
        // Дар ҳисоб зона нест — интихоби маҳаллиро мефиристем.
        repo.timezoneSet(local)
    }
    // The result is false whenever the local zone was left as it was, including after timezoneSet
    // is sent; the result of that upload is not checked.
    return false
}

@Composable
fun TimezoneScreen(onBack: () -> Unit) {
    val vm: TimezoneViewModel = viewModel(factory = rememberAppFactory())
    val ctx = LocalContext.current
    // null = Худкор (зонаи дастгоҳ), дигар — зонаи дастӣ.
    var picked by remember { mutableStateOf(AppTime.pickedZone) }
    // Вақти зиндаро нигоҳ медорем, то соатҳо ба воқеъият мувофиқанд.
    var now by remember { mutableStateOf(AppTime.now()) }
    // Keyed on Unit, the loop starts once and is cancelled when the screen leaves composition.
    // Shown minutes can lag real time by up to 15 seconds.
    LaunchedEffect(Unit) {
        while (true) { delay(15_000); now = AppTime.now() }
    }
    val fmt = remember { DateTimeFormatter.ofPattern("HH:mm") }
    val systemZone = ZoneId.systemDefault().id

    // If ZoneId.of rejects the ID, the row shows an empty time instead of throwing.
    fun timeIn(zone: String): String = try {
        now.atZone(ZoneId.of(zone)).format(fmt)
    } catch (_: Exception) { "" }

    // Tapping the row that is already selected does nothing, so no restart happens. The state is
    // set before the view model call so the radio moves at once.
    fun pick(zone: String?) {
        if (zone == picked) return
        picked = zone
        vm.pick(ctx, zone) { restartForTimezone(ctx) }
    }
    // While Automatic is chosen, the header card shows the device zone.
    val current = picked ?: systemZone

    Scaffold(containerColor = BgLight,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = { SubTopBar("Минтақаи вақт", onBack, Icons.Default.Schedule) }
    ) { p ->
        LazyColumn(modifier = Modifier.padding(p).fillMaxSize(),
            contentPadding = PaddingValues(14.dp)) {

            item {
                Card(modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = CardLight)) {
                    Column(modifier = Modifier.fillMaxWidth().padding(18.dp),
                        horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(timeIn(current), color = PrimaryGreen,
                            fontSize = 40.sp, fontWeight = FontWeight.ExtraBold)
                        Text("${AppTime.shortName(current)} · ${AppTime.offsetLabel(current)}",
                            color = TextLight, fontSize = 14.sp)
                        Spacer(Modifier.height(8.dp))
                        Text("Вақти бозиҳо, хабарҳо, чат ва огоҳиҳо бо ҳамин соат нишон дода мешаванд.",
                            color = TextLight, fontSize = 12.sp,
                            textAlign = TextAlign.Center, lineHeight = 16.sp)
                    }
                }
                Spacer(Modifier.height(12.dp))
            }

            // Худкор (зонаи дастгоҳ)
            item {
                // The Automatic row comes first and gets the rounded top corners. It counts as
                // selected only when picked is null.
                TzRow(
                    title = "🔄 Худкор (аз дастгоҳ)",
                    subtitle = "${AppTime.shortName(systemZone)} · ${AppTime.offsetLabel(systemZone)}",
                    time = timeIn(systemZone),
                    selected = picked == null,
                    isFirst = true,
                    onClick = { pick(null) })
            }

            // CITIES holds pairs of zone ID and display name. The zone ID is the LazyColumn key,
            // so IDs must be unique.
            items(AppTime.CITIES, key = { it.first }) { (zone, name) ->
                val last = zone == AppTime.CITIES.last().first
                // The last row is found by matching the last entry's zone ID. Only that row gets
                // rounded bottom corners and no divider after it.
                TzRow(title = name,
                    subtitle = AppTime.offsetLabel(zone),
                    time = timeIn(zone),
                    selected = picked == zone,
                    isLast = last,
                    onClick = { pick(zone) })
            }

            item {
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

@Composable
private fun TzRow(title: String, subtitle: String, time: String,
                  selected: Boolean, isFirst: Boolean = false, isLast: Boolean = false, onClick: () -> Unit) {
    // Only the ends of the group are rounded, so stacked rows look like one card. The first row
    // gets top 16dp and bottom 0dp, middle rows are square.
    val topR = if (isFirst) 16.dp else 0.dp
    val botR = if (isLast) 16.dp else 0.dp
    val shape = RoundedCornerShape(topStart = topR, topEnd = topR, bottomEnd = botR, bottomStart = botR)
    // Background and clickable come before padding, so the highlight and the ripple cover the
    // padded area too.
    Row(modifier = Modifier.fillMaxWidth()
        .background(if (selected) Highlight else CardLight, shape)
        .clickable(onClick = onClick)
        .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // The radio and the whole row share onClick, so tapping either one picks the zone.
        RadioButton(selected = selected, onClick = onClick,
            colors = RadioButtonDefaults.colors(selectedColor = PrimaryGreen))
        Spacer(Modifier.width(6.dp))
        // weight(1f) takes the spare width and pushes the time to the end edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = TextDark, fontSize = 15.sp)
            Text(subtitle, color = TextLight, fontSize = 12.sp)
        }
        Text(time, color = TextDark, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
    // A divider follows every row except the last.
    if (!isLast) HorizontalDivider(color = BorderLight)
}
