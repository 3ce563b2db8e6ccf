/*
 * Renders a notification settings section: a header row, then one of three bodies chosen by
 * whether push is available and whether permission is granted. The caller supplies the permission
 * launcher, coroutine scope, app and preference state. Each preference change is handed to a
 * setter function in a coroutine.
 */
package cc.cd.futbolizinda.ui.screens

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.data.PushPrefs
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.primaryGreen
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textLight
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The push-preferences card of "Дастаҳои ман"; permGranted is a MutableState, so changing it
 * recomposes the card and swaps the prompt for the switches. Declared with a ColumnScope receiver,
 * so it is called from inside a Column (the card's content).
 */
@Composable
fun ColumnScope.PushCardContent(
    pushAvailable: Boolean,
    permLauncher: ManagedActivityResultLauncher<String, Boolean>,
    scope: CoroutineScope,
    app: FutboliZindaApp,
    prefs: State<PushPrefs>,
    context: Context,
    permGranted: MutableState<Boolean>,
) {
    // Inner Column adds 14.dp of padding inside the receiving ColumnScope and stacks the header
    // and body from the top left.
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Icon and tint use the same condition, so they always agree. For example,
            // pushAvailable = true and permGranted = false gives NotificationsOff tinted
            // textLight. Only when both are true does it show NotificationsActive in primaryGreen.
            Icon(
                imageVector = if (pushAvailable && permGranted.value) Icons.Default.NotificationsActive else Icons.Default.NotificationsOff,
                contentDescription = null,
                tint = if (pushAvailable && permGranted.value) primaryGreen else textLight
            )
            Spacer(Modifier.width(8.dp))
            // The icon has a null content description, so this title is the only text naming the
            // section.
            Text("Огоҳиномаҳо", color = textDark, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }

        when {
            // Availability is checked before permission, so an unavailable build shows only this
            // notice and never the permission prompt, whatever permGranted holds.
            !pushAvailable -> {
                Spacer(Modifier.height(6.dp))
                Text(
                    "Огоҳиномаҳо дар ин версия ҳанӯз фаъол нестанд. Дастаҳо нигоҳ дошта мешаванд.",
                    color = textLight, fontSize = 12.sp
                )
            }

            // Reached only when push is available but permGranted.value is false. Since it is read
            // during composition, a later change to true switches this body to the preference
            // switches.
            !permGranted.value -> {
                Spacer(Modifier.height(6.dp))
                Text(
                    "Барои гирифтани огоҳинома дар бораи голҳо иҷозат диҳед.",
                    color = textDark, fontSize = 13.sp
                )
                Spacer(Modifier.height(8.dp))
                // The request goes through the caller's launcher, so this card does not handle the
                // result.
                Button(
                    onClick = {
                        // The runtime notification permission only exists from API 33 on
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                            permLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = brandGreen)
                ) { Text("Иҷозат додан") }
            }

            else -> {
                // The switches appear only when pushAvailable and permGranted.value are both true.
                Spacer(Modifier.height(4.dp))
                // Each switch shows the current prefs.value field. Its callback launches the
                // matching setter on the caller's scope, so the callback returns without waiting
                // for the setter.
                PrefSwitch("⚽ Голҳо", prefs.value.goals) { v ->
                    scope.launch { setGoals(app, v, prefs) }
                }
                PrefSwitch("▶️ Оғози бозӣ", prefs.value.start) { v ->
                    scope.launch { setStart(app, v, prefs) }
                }
                PrefSwitch("⏸ Танаффус", prefs.value.halftime) { v ->
                    scope.launch { setHalftime(app, v, prefs) }
                }
                PrefSwitch("🏁 Анҷоми бозӣ", prefs.value.end) { v ->
                    scope.launch { setEnd(app, v, prefs) }
                }
                // Unlike the other four setters, setNews also receives the Context.
                PrefSwitch("📰 Хабарҳои муҳим", prefs.value.news) { v ->
                    scope.launch { setNews(app, v, context, prefs) }
                }
            }
        }
    }
}
