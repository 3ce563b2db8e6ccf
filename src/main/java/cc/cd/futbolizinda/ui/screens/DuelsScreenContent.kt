/*
 * Renders the duels screen as one vertically scrolling column: a gradient header with the rules
 * text and four stat tiles, then sections built from the current DuelList. The class is built with
 * state holders and callbacks, and the caller then invokes it like a function with scaffold
 * padding. On each composition it reads listState; while that is null it shows a spinner or a
 * retry button and renders nothing more. Otherwise the incoming, active and outgoing sections
 * appear only when their lists are non-empty, while the invite and history sections always appear.
 * Each section composable gets only the shared states and callbacks it needs.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Context
import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.network.dto.CommentUser
import cc.cd.futbolizinda.network.dto.DuelList
import cc.cd.futbolizinda.ui.theme.primaryGreen

/**
 * The State fields are read inside invoke, so a change to any of them recomposes the screen.
 * queryState and confirmInviteState are MutableState so that the invite section can write them.
 */
class DuelsScreenContent(
    private val listState: State<DuelList?>,
    private val vm: DuelsViewModel,
    private val loadingState: State<Boolean>,
    private val onOpenUser: (Int) -> Unit,
    private val ctx: Context,
    private val onOpenDuel: (Int) -> Unit,
    private val busyState: State<Boolean>,
    private val queryState: MutableState<String>,
    private val searchingState: State<Boolean>,
    private val foundState: State<List<CommentUser>>,
    private val confirmInviteState: MutableState<CommentUser?>
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Modifier order matters here: the caller's padding is applied outside the scroll, and the
        // 14.dp padding is applied inside it, so it scrolls with the content.
        Column(Modifier.padding(padding).fillMaxSize()
            .verticalScroll(rememberScrollState()).padding(14.dp)) {

            // Copying the value into a local lets the null check below smart-cast it, which a
            // State getter would not allow.
            val list = listState.value

            // Hero card: dark→red gradient with title, rules and a stats strip.
            Column(Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Brush.linearGradient(listOf(DuelDark, DuelRed)))
                .padding(16.dp)
            ) {
                Text("⚔️ Рақобат бо дӯстон", fontWeight = FontWeight.ExtraBold,
                    fontSize = 19.sp, color = Color.White)
                Text(
                    "Дӯстатонро даъват кунед — пас аз қабул ба ҳарду 20 саволи якхела дода мешавад (ҳар савол 20 сония). " +
                            "Ҳарду 24 соат вақт доред; касе бозӣ накунад — 0 хол. Агар даъват дар 24 соат қабул нашавад — " +
                            "рақобат бекор мешавад ва ҳисоб намешавад. Дар 24 соат 2 даъват мумкин аст (бо ном ё бо истинод). " +
                            "Холҳои рақобат ба холи умумӣ ва ТОП илова мешаванд.",
                    color = Color.White.copy(alpha = .9f), fontSize = 13.sp, lineHeight = 18.sp
                )
                Spacer(Modifier.height(10.dp))
                // st is null whenever list is null, so before the first load the header shows
                // zeros rather than hiding the tiles.
                val st = list?.stats
                // Four equally weighted stat tiles; missing stats show as 0.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    // Each tile takes weight 1f, so the four share whatever width remains after
                    // the three 6.dp gaps equally.
                    DuelStat((st?.played ?: 0).toString(), "рақобат", Modifier.weight(1f))
                    DuelStat((st?.wins ?: 0).toString(), "🏆 ғалаба", Modifier.weight(1f))
                    DuelStat((st?.losses ?: 0).toString(), "😔 мағлуб", Modifier.weight(1f))
                    DuelStat((st?.draws ?: 0).toString(), "🤝 баробар", Modifier.weight(1f))
                }
            }
            Spacer(Modifier.height(12.dp))

            // A null list means no data yet. If loadingState is true a spinner is shown; if it is
            // false a retry button is shown, whose click runs the load function reference.
            if (list == null) {
                // No data yet: spinner while loading, otherwise a retry button.
                Box(Modifier.fillMaxWidth().padding(30.dp), contentAlignment = Alignment.Center) {
                    if (loadingState.value) CircularProgressIndicator(color = primaryGreen)
                    else TextButton(vm::load) { Text("🔄 Аз нав кӯшиш кунед") }
                }
                // This returns from the Column lambda only, skipping every section below; the
                // header above still stays on screen.
                return@Column
            }

            // Incoming invites are shown highlighted.
            if (list.incoming.isNotEmpty()) {
                // This is the only section passed highlighted = true.
                DuelCard("📨 Шуморо даъват карданд", highlighted = true) {
                    DuelsIncomingContent(
                        list = list,
                        onOpenUser = onOpenUser,
                        vm = vm,
                        ctx = ctx,
                        onOpenDuel = onOpenDuel,
                        busyState = busyState,
                    )
                }
            }

            if (list.active.isNotEmpty()) {
                DuelCard("🔥 Рақобатҳои фаъол")  {
                    DuelsActiveContent(list, onOpenDuel = onOpenDuel)
                }
            }

            // The header puts invitesLeft over a fixed 2; for example, invitesLeft = 1 gives
            // "(боқӣ: 1/2)". The section is shown even when invitesLeft is 0.
            DuelCard("➕ Даъвати нав (боқӣ: ${list.invitesLeft}/2)") {
                // This is the only section that receives the query, search-result and confirmation
                // states.
                DuelsInviteContent(
                    list = list,
                    vm = vm,
                    ctx = ctx,
                    onOpenDuel = onOpenDuel,
                    busyState = busyState,
                    queryState = queryState,
                    searchingState = searchingState,
                    foundState = foundState,
                    onOpenUser = onOpenUser,
                    confirmInviteState = confirmInviteState,
                )
            }

            if (list.outgoing.isNotEmpty()) {
                DuelCard("📤 Даъватҳои шумо (интизори қабул)") {
                    DuelsOutgoingContent(
                        list = list,
                        onOpenDuel = onOpenDuel,
                        onOpenUser = onOpenUser,
                        vm = vm,
                        ctx = ctx,
                        busyState = busyState,
                    )
                }
            }

            // History is rendered unconditionally, unlike the incoming, active and outgoing
            // sections.
            DuelCard("📜 Таърихи рақобатҳо") {
                DuelsHistoryContent(list, onOpenDuel, onOpenUser = onOpenUser)
            }
            // Bottom spacing keeps the last card from touching the end of the scroll area.
            Spacer(Modifier.height(20.dp))
        }  // end Column
}
}
