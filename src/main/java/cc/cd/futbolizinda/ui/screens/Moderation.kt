/*
 * Shared moderation UI: a dialog for reporting content to an admin, a confirmation dialog for
 * blocking a user, a wrapper that wires both to ModerationViewModel, and a screen listing blocked
 * users with unblock buttons. ModerationDialogs shows each dialog only while its target is
 * non-null, so the caller owns the targets and clears them through the close callbacks. Each
 * composable gets its ModerationViewModel from viewModel with rememberAppFactory. Within one
 * ViewModelStoreOwner they therefore share the same busy, loading and blocked state. Confirm
 * buttons stay disabled while busy is true, which blocks a second request until the first one
 * answers.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.network.dto.CommentUser
import cc.cd.futbolizinda.ui.components.LocalAppNav
import cc.cd.futbolizinda.ui.components.SubTopBar
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.BgLight
import cc.cd.futbolizinda.ui.theme.CardLight
import cc.cd.futbolizinda.ui.theme.DangerRed
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextLight

/* ═══════════════════════════════════════════════════════════════════════════
   Муштарак диалогҳо — шикоят ба админ + рӯйхати блокшудагон.
   ═══════════════════════════════════════════════════════════════════════════ */

val ReportReasons = listOf(
    "abuse" to "Дашном / таҳқир",
    "spam" to "Спам / реклама",
    "other" to "Дигар",
)

/** Шикоят ба админ: интихоби сабаб ва эзоҳи ихтиёрӣ. */
@Composable
fun ReportDialog(
    busy: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (reason: String, comment: String) -> Unit,
) {
    // The reason starts at the first key, "abuse". Because the state is held with remember, the
    // choice and the note survive recomposition but reset each time the dialog leaves and
    // re-enters composition.
    var reason by remember { mutableStateOf(ReportReasons.first().first) }
    var note by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Ба админ шикоят кардан", color = TextDark) },
        text = {
            Column {
                Text(
                    "Сабабро интихоб кунед — админ тафтиш мекунад.",
                    color = TextLight, fontSize = 13.sp,
                )
                Spacer(Modifier.height(8.dp))
                // Each pair is destructured, so only the key reaches onSubmit and the label is
                // only displayed. The row's selectable and the RadioButton write the same state,
                // so tapping either one selects the reason.
                ReportReasons.forEach { (key, label) ->
                    Row(
                        Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .selectable(reason == key) { reason = key }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = reason == key, onClick = { reason = key })
                        Text(label, fontSize = 14.sp)
                    }
                }
                // Input is cut to 255 characters on every change, so pasting 300 characters keeps
                // the first 255. An empty note is passed through unchanged as an empty string.
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it.take(255) },
                    placeholder = { Text("Эзоҳ (ихтиёрӣ)") },
                    modifier = Modifier.fillMaxWidth(),
                    maxLines = 3,
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { onSubmit(reason, note) }, enabled = !busy) {
                // Only the confirm button depends on busy. Cancel stays usable during a request,
                // so the dialog can be closed while the report is still pending.
                Text("Фиристодан", color = PrimaryGreen)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Бекор", color = TextLight) } },
    )
}

/** Тасдиқи блок кардани корбар. */
@Composable
fun BlockDialog(
    name: String,
    busy: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // This dialog only asks for confirmation and never calls the view model itself. The onConfirm
    // lambda decides what blocking means.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Ба коробони блокшуда?", color = TextDark) },
        text = {
            Text(
                "Шумо дигар шарҳ ва паёмҳои $name-ро намебинед ва аз ӯ огоҳӣ намегиред. " +
                    "Ҳар вақт метавонед дар «Профил → Корбарони блокшуда» онро бекор кунед.",
                fontSize = 14.sp, lineHeight = 20.sp,
            )
        },
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = !busy) {
                Text("Блок кардан", color = DangerRed)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Бекор", color = TextLight) } },
    )
}

/** Диалогҳои шикоят ва блок барои ҳадафи интихобшуда. */
@Composable
fun ModerationDialogs(
    reportTarget: Pair<String, Int>?,
    blockTarget: CommentUser?,
    onCloseReport: () -> Unit,
    onCloseBlock: () -> Unit,
    onHidden: (String, Int) -> Unit,
    onBlocked: (Int) -> Unit,
) {
    // The busy flag collected here is shared by both dialogs below, so a running report also
    // disables the block button, and the reverse.
    val vm: ModerationViewModel = viewModel(factory = rememberAppFactory())
    val busy by vm.busy.collectAsState()
    val context = LocalContext.current

    if (reportTarget != null) {
        // The pair is split into a kind string and an Int id. Both are passed unchanged to
        // vm.report and, on success, to onHidden.
        val (kind, id) = reportTarget
        ReportDialog(
            busy = busy,
            onDismiss = onCloseReport,
            onSubmit = { reason, comment ->
                vm.report(kind, id, reason, comment) { err, hidden ->
                    android.widget.Toast.makeText(
                        context,
                        err ?: "Шикоят қабул шуд. Ташаккур! 🙏",
                        android.widget.Toast.LENGTH_SHORT,
                    ).show()
                    // When err is non-null, the toast shows err and the dialog stays open with the
                    // chosen reason and note, so the user can retry. On success the dialog closes,
                    // and onHidden runs only when the view model reports that the item was hidden.
                    if (err == null) {
                        onCloseReport()
                        if (hidden) onHidden(kind, id)
                    }
                }
            },
        )
    }
    // This check is independent of the report branch. If both targets are non-null at once, both
    // dialogs are composed.
    if (blockTarget != null) {
        BlockDialog(
            name = blockTarget.fullName,
            busy = busy,
            onDismiss = onCloseBlock,
            onConfirm = {
                vm.setBlocked(blockTarget.id, true) { err ->
                    android.widget.Toast.makeText(
                        context,
                        err ?: "${blockTarget.fullName} блок шуд",
                        android.widget.Toast.LENGTH_SHORT,
                    ).show()
                    // This follows the report flow: it closes and calls onBlocked with the user id
                    // only when err is null, and otherwise keeps the dialog open after the error
                    // toast.
                    if (err == null) {
                        onCloseBlock()
                        onBlocked(blockTarget.id)
                    }
                }
            },
        )
    }
}

/** Рӯйхати корбарони блокшуда, ҳар як бо тугмаи бекор кардани блок. */
@Composable
fun BlockedUsersScreen(onBack: () -> Unit) {
    val vm: ModerationViewModel = viewModel(factory = rememberAppFactory())
    val list by vm.blocked.collectAsState()
    val loading by vm.loading.collectAsState()
    val nav = LocalAppNav.current
    // With Unit as the key, loadBlocked runs once each time this screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { vm.loadBlocked() }

    Scaffold(
        topBar = { SubTopBar("Корбарони блокшуда", onBack, icon = Icons.Default.Block) },
        containerColor = BgLight,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // The branch order matters. The spinner shows only when nothing is loaded yet. During
            // a reload with a non-empty list the rows stay visible, and an empty list with loading
            // finished shows the empty-state message.
            when {
                loading && list.isEmpty() -> CircularProgressIndicator(
                    Modifier.align(Alignment.Center), color = PrimaryGreen,
                )
                list.isEmpty() -> Column(
                    Modifier.align(Alignment.Center).padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("🙂", fontSize = 44.sp)
                    Spacer(Modifier.height(6.dp))
                    Text("Шумо ягон корбарро блок накардаед", color = TextDark, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Дар шарҳ (⋮) ё чат (паёмро пахш кунед) метавонед касеро блок кунед.",
                        color = TextLight, fontSize = 12.sp, textAlign = TextAlign.Center,
                    )
                }
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp),
                ) {
                    // Keying rows by user id keeps each row's identity stable when the list
                    // changes, for example after an unblock. A tap opens the user by the id as a
                    // string, and does nothing when LocalAppNav provides null.
                    items(list, key = { it.id }) { u ->
                        Row(
                            Modifier.fillMaxWidth().padding(vertical = 4.dp)
                                .clip(RoundedCornerShape(12.dp)).background(CardLight)
                                .clickable { nav?.openUser?.invoke(u.id.toString()) }
                                .padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            UserAvatar(u.avatar, u.fullName, 40)
                            Spacer(Modifier.width(10.dp))
                            UserNameLine(u.fullName, u.favTeam, modifier = Modifier.weight(1f), fontSize = 15.sp)
                            // Unblocking passes no callback, so no toast or local removal happens
                            // here. Whether the row disappears depends on how the view model
                            // updates blocked.
                            OutlinedButton(
                                onClick = { vm.setBlocked(u.id, false) },
                                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
                            ) { Text("Кушодан", fontSize = 12.sp) }
                        }
                    }
                }
            }
        }
    }
}
