/*
 * Renders the body of the duel play card by choosing one view from the quiz state q and the duel
 * summary d, and shows a spinner until both have loaded. Each branch is picked from q.status, with
 * d giving the opponent, the invite link, the time left and the cancel reason. Actions go to the
 * DuelPlayViewModel. Its respond callback passes back a message string, which is shown as a toast,
 * or null, after which some actions leave through onDuels. Buttons that send requests are disabled
 * while the shared busy state is true.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.network.dto.DuelSummary
import cc.cd.futbolizinda.network.dto.QuizState
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.Highlight
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextLight

// ─── Main card body ───────────────────────────────────────────────────────

/**
 * Card body of the duel play screen: shows the invite, waiting, closed, intro,
 * playing, reveal or result state, or a progress indicator while data is loading.
 */
@Composable
internal fun ColumnScope.DuelPlayCardContent(
    q: QuizState?,
    d: DuelSummary?,
    vm: DuelPlayViewModel,
    ctx: Context,
    onDuels: () -> Unit,
    busy: State<Boolean>,
) {
    // Both values must be present before any status branch runs. If either q or d is null, the
    // else branch at the bottom shows only a progress indicator.
    Column(modifier = Modifier.padding(16.dp)) {
        if (q != null && d != null) {
            // The statuses are tested in order and only the first match renders, so the two
            // waiting_accept branches depend on the one that checks for a link coming first.
            if (q.status == "invited") {
                DuelMessage(
                    "📨",
                    "${d.opponent.fullName} шуморо ба рақобат даъват кард",
                    "${q.perDay} саволи якхела, ҳар савол ${q.seconds} сония. Пас аз қабул ҳарду 24 соат вақт доред.",
                )
                // A non-null message from respond is shown as a toast. On null, accept does
                // nothing more here, unlike decline and cancel, which call onDuels to leave the
                // screen.
                Button(
                    onClick = {
                        vm.respond("accept") { msg ->
                            if (msg != null) {
                                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value,
                    colors = ButtonDefaults.buttonColors(containerColor = BrandGreen),
                ) {
                    Text("✅ Қабул кардан")
                }
                // Decline leaves through onDuels only when respond reports no message. A returned
                // message keeps the user on this invite.
                OutlinedButton(
                    onClick = {
                        vm.respond("decline") { msg ->
                            if (msg != null) {
                                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
                            } else {
                                onDuels()
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value,
                ) {
                    Text("Рад кардан")
                }
                // leftLabel formats d.expiresIn for display. The same helper also labels the link
                // lifetime and the play deadline below.
                Text(
                    "⏳ Даъват то ${leftLabel(d.expiresIn)} эътибор дорад",
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                    color = TextLight,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                )
            } else if (q.status == "waiting_accept" && d.inviteUrl != null) {
                // Copying the link into a local gives the share and copy lambdas a fixed String,
                // which the branch condition has already checked is not null.
                val url = d.inviteUrl
                DuelMessage(
                    "🔗",
                    "Истиноди даъват тайёр аст",
                    "Ин истинодро ба дӯстатон фиристед (Telegram, WhatsApp, Instagram…). Касе аввал бо он ворид шавад — рақиби шумо мешавад ва рақобат фавран оғоз мешавад. Истинод як марта аст.",
                )
                // The link is cut to two lines with an ellipsis for display only. Share and copy
                // still use the full url.
                Text(
                    url,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(Highlight)
                        .padding(10.dp),
                    color = TextDark,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                Spacer(Modifier.height(10.dp))
                // Share and copy make no view-model request, so unlike cancel they are not
                // disabled by busy.
                Button(
                    onClick = { shareDuelLink(ctx, url) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = BrandGreen),
                ) {
                    Text("📤 Фиристодан")
                }
                // Places the link on the system clipboard as plain text labelled "duel", then
                // confirms with a toast.
                OutlinedButton(
                    onClick = {
                        val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("duel", url))
                        Toast.makeText(ctx, "Истинод нусха шуд ✓", Toast.LENGTH_SHORT).show()
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("📋 Нусха бардоштан")
                }
                // Cancelling a pending link uses the same respond flow as declining: a toast on a
                // message, otherwise onDuels.
                OutlinedButton(
                    onClick = {
                        vm.respond("cancel") { msg ->
                            if (msg != null) {
                                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
                            } else {
                                onDuels()
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value,
                ) {
                    Text("Бекор кардан")
                }
                Text(
                    "Мӯҳлати истинод: ${leftLabel(d.expiresIn)}",
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                    color = TextLight,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                )
            } else if (q.status == "waiting_accept") {
                // Reached for waiting_accept only when d.inviteUrl is null, so there is nothing to
                // share, and the sole action is to cancel.
                DuelMessage(
                    "⏳",
                    "Интизори қабули ${d.opponent.fullName}",
                    "То даъват қабул нашавад, ҳеҷ кадоме бозӣ карда наметавонед. Вақте қабул кунад, огоҳӣ мегиред.",
                )
                OutlinedButton(
                    onClick = {
                        vm.respond("cancel") { msg ->
                            if (msg != null) {
                                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
                            } else {
                                onDuels()
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value,
                ) {
                    Text("Бекор кардан")
                }
            } else if (listOf("declined", "cancelled", "expired").contains(q.status)) {
                // The icon is empty here because each title carries its own emoji. Only expired
                // reads d.cancelReason. For example, expired with "not_played" picks the
                // nobody-played text, and expired with any other reason picks the not-accepted
                // text. Declined and cancelled ignore the reason.
                DuelMessage(
                    "",
                    if (q.status == "declined") {
                        "❌ Даъват рад карда шуд"
                    } else if (q.status == "cancelled") {
                        "🚫 Даъват бекор карда шуд"
                    } else if (d.cancelReason == "not_played") {
                        "⌛ Рақобат бекор шуд — дар 24 соат ҳеҷ кас бозӣ накард"
                    } else {
                        "⌛ Рақобат бекор шуд — даъват дар 24 соат қабул нашуд"
                    },
                    "Ин рақобат ҳисоб намешавад — на ғолиб, на мағлуб.",
                )
                // onDuels is passed straight through as the click handler, since there is no
                // request to wait for.
                Button(
                    onClick = onDuels,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = BrandGreen),
                ) {
                    Text("Ба рақобатҳо")
                }
            } else if (q.status == "intro") {
                Text(
                    "📋 Қоидаҳои рақобат",
                    color = TextDark,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(6.dp))
                // The rule lines insert q.perDay and q.seconds, so the intro always matches the
                // values the server sent for this duel.
                RuleRow("🔢", "Ба ҳарду рақиб ${q.perDay} саволи якхела дода мешавад.")
                RuleRow("⏱", "Барои ҳар савол ${q.seconds} сония. Вақт тамом шавад — ҷавоб нодуруст.")
                RuleRow("👆", "Пас аз интихоб — 3 сония натиҷа, баъд саволи навбатӣ худкор.")
                RuleRow("🏆", "Ғолиб — касе ки бештар дуруст ҷавоб дод. Баробар бошад — кӣ тезтар. Холҳо ба холи умумӣ ва ТОП илова мешаванд.")
                RuleRow("⏰", "Барои бозӣ ${leftLabel(d.expiresIn)} монд. Агар дар ин муддат бозӣ накунед — 0 хол.")
                RuleRow("⚠️", "Пас аз оғоз таваққуф нест — вақт ҳатто агар барномаро пӯшед ҳам меравад.")
                // done is checked before started, so an opponent flagged as both is shown as
                // finished.
                val opponentProgress = if (d.them.done) {
                    "✅ аллакай тамом кард"
                } else if (d.them.started) {
                    "⏳ бозӣ дорад"
                } else {
                    "— ҳанӯз оғоз накардааст"
                }
                Text(
                    "Рақиб: $opponentProgress",
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    color = TextLight,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                )
                // vm::start is passed as a method reference. Starting is disabled while busy,
                // which keeps a second tap from sending another request.
                Button(
                    onClick = vm::start,
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    enabled = !busy.value,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = BrandGreen),
                ) {
                    Text("▶ Оғоз кардан")
                }
            } else if (q.status == "playing" && q.question != null) {
                // The answer and timeout lambdas forward the question id and the chosen key to the
                // view model, so the card itself holds no network logic.
                PlayingCard(
                    q,
                    q.question,
                    busy.value,
                    { id, key -> vm.answer(id, key) },
                    { id -> vm.timeout(id) },
                )
            } else if (q.status == "reveal" && q.question != null) {
                // Reveal hands PlayingCard's follow-up to the view model: next moves to the
                // following question and showDone moves to the result.
                RevealCard(
                    q,
                    q.question,
                    { vm.next() },
                    { vm.showDone() },
                )
            } else {
                // Every status not matched above ends here, including playing or reveal when
                // q.question is null.
                DuelResult(q, d, onDuels)
            }
        } else {
            // Shown until both q and d are non-null.
            Box(
                modifier = Modifier.fillMaxWidth().padding(30.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = PrimaryGreen)
            }
        }
    }
}
