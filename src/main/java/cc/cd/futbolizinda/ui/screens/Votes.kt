/*
 * Renders two voting widgets: a 👍/👎 reaction bar for any item and a home/draw/away prediction card
 * for a match. Each public composable gets its view model through rememberAppFactory, collects the
 * user and state flows, and calls bind from a LaunchedEffect keyed on the target and the user id.
 * When the user is null, a tap calls nav openProfile instead of the view model. When signed in, a
 * tap calls vote or pick. The private pill and option composables only draw what the parent gives
 * them and pass clicks back up.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.ThumbDown
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.network.dto.Match
import cc.cd.futbolizinda.ui.components.AppNavActions
import cc.cd.futbolizinda.ui.components.CrestImage
import cc.cd.futbolizinda.ui.components.LocalAppNav
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.borderLight
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.cardLight
import cc.cd.futbolizinda.ui.theme.dangerRed
import cc.cd.futbolizinda.ui.theme.highlight
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textLight

/**
 * The 👍/👎 control for one item identified by type and id. Guests are prompted to sign in instead.
 */
@Composable
fun ReactionBar(type: String, id: Int, modifier: Modifier = Modifier) {
    // The view model comes from viewModel() with the app factory, so recompositions reuse the same
    // instance instead of creating a new one each time.
    val vm: ReactionViewModel = viewModel(factory = rememberAppFactory())
    val user by vm.user.collectAsState()
    val state by vm.state.collectAsState()
    val nav: AppNavActions? = LocalAppNav.current
    // Only the id is used as an effect key, so the effect restarts on sign-in, sign-out or an
    // account switch, but not when other fields of the user object change.
    val uid = user?.id

    // Re-bind whenever the target or the signed-in user changes.
    LaunchedEffect(type, id, uid) { vm.bind(type, id, user?.id) }

    // When total is zero the meter is skipped entirely, which also avoids dividing by zero for the
    // share.
    val total = state.likes + state.dislikes

    Column(modifier.fillMaxWidth()) {
        // Reaction row — outlined thumbs, filled when you've picked a side.
        // Guests are pushed to sign in instead.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The pill is selected and the icon is filled only when myVote is 1. If nav is null, a
            // guest tap does nothing.
            ReactPill(
                icon = if (state.myVote == 1) Icons.Filled.ThumbUp else Icons.Outlined.ThumbUp,
                count = state.likes,
                selected = state.myVote == 1,
                color = brandGreen,
            ) { if (user == null) nav?.openProfile?.invoke() else vm.vote(type, id, 1) }
            Spacer(Modifier.width(8.dp))
            // This is the mirror of the like pill: -1 is the dislike side, and the pill is drawn
            // in dangerRed.
            ReactPill(
                icon = if (state.myVote == -1) Icons.Filled.ThumbDown else Icons.Outlined.ThumbDown,
                count = state.dislikes,
                selected = state.myVote == -1,
                color = dangerRed,
            ) { if (user == null) nav?.openProfile?.invoke() else vm.vote(type, id, -1) }
            Spacer(Modifier.width(12.dp))
            // Thin two-tone meter, green 👍 share vs red 👎 share, so the verdict is glanceable.
            if (total > 0) {
                // The share is the likes fraction; for example, 3 likes and 1 dislike gives 0.75.
                // The animation makes the meter slide to its new split when the counts change.
                val share by animateFloatAsState(
                    targetValue = state.likes.toFloat() / total,
                    label = "likes",
                )
                Row(
                    Modifier.weight(1f).height(6.dp).clip(RoundedCornerShape(3.dp))
                        .background(borderLight),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    if (state.likes > 0) {
                        // A Compose weight must be greater than zero, so the animated value is
                        // clamped to 0.001 while it passes near the edge. With share 0.75, green
                        // gets weight 0.75 and red gets 0.25.
                        Box(Modifier.weight(share.coerceAtLeast(0.001f)).fillMaxHeight().background(brandGreen))
                    }
                    // The 2dp gap appears only when both colours are drawn, so a one-sided meter
                    // stays one solid bar.
                    if (state.likes > 0 && state.dislikes > 0) Spacer(Modifier.width(2.dp))
                    if (state.dislikes > 0) {
                        Box(Modifier.weight((1f - share).coerceAtLeast(0.001f)).fillMaxHeight().background(dangerRed))
                    }
                }
            } else {
                // With no votes, this spacer takes the remaining width in place of the meter.
                Spacer(Modifier.weight(1f))
            }
        }
        // Guests see this sign-in hint under the pills; signed-in users see nothing here.
        if (user == null) {
            Spacer(Modifier.height(6.dp))
            Text("Барои 👍/👎 ворид шавед", color = textLight, fontSize = 11.sp)
        }
    }
}

/**
 * Draws one pill that acts as a toggle. When selected, it has a solid background in the given
 * colour with a white icon and count. When not selected, it has only a 1.5dp border. clip comes
 * before clickable so the ripple follows the rounded shape.
 */
@Composable
private fun ReactPill(
    icon: ImageVector,
    count: Int,
    selected: Boolean,
    color: Color,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(20.dp)
    Row(
        modifier = Modifier
            .clip(shape)
            .then(
                if (selected) Modifier.background(color)
                else Modifier.border(1.5.dp, borderLight, shape),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = if (selected) Color.White else textDark,
        )
        Spacer(Modifier.width(6.dp))
        Text(
            count.toString(),
            fontWeight = FontWeight.Bold,
            color = if (selected) Color.White else textDark,
            fontSize = 14.sp,
        )
    }
}

/**
 * Fan prediction for a fixture — home win, draw or away win. The split is shown as proportional
 * bars once you've voted or voting has closed. Guests are pushed to sign in. Renders nothing
 * without a prediction state.
 */
@Composable
fun PredictionCard(match: Match, modifier: Modifier = Modifier) {
    val vm: PredictionViewModel = viewModel(factory = rememberAppFactory())
    val user by vm.user.collectAsState()
    val resp by vm.state.collectAsState()
    val busy by vm.busy.collectAsState()
    val error by vm.error.collectAsState()
    val uid = user?.id
    LaunchedEffect(match.id, uid) { vm.bind(match.id, user?.id) }
    val nav: AppNavActions? = LocalAppNav.current

    // The early return comes after the LaunchedEffect, so bind still runs and can load the state
    // while the card draws nothing.
    val r = resp ?: return // nothing to show without a prediction state
    // When voting is closed the split is always revealed. While it is open, the split shows only
    // once this user has picked and at least one vote exists. For example, open with myPick "home"
    // and total 5 shows the split; open with no pick hides it.
    val showResult = !r.open || (r.myPick != null && r.total > 0)

    Column(modifier.fillMaxWidth().background(cardLight).padding(horizontal = 12.dp, vertical = 10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (r.open) "🗳 Кӣ ғолиб мешавад?" else "🗳 Натиҷаи овоздиҳӣ",
                modifier = Modifier.weight(1f), color = textDark, fontSize = 13.sp, fontWeight = FontWeight.Bold,
            )
            // The vote count in the header appears only when there is at least one vote.
            if (r.total > 0) Text("${r.total} овоз", color = textLight, fontSize = 11.sp)
        }
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The first element of each triple is the side key. It is compared with r.myPick and
            // r.result and sent to vm.pick, so it must use the same strings as the state.
            val options = listOf(
                Triple("home", match.homeTeam?.name ?: "Мизбон", match.homeTeam?.crest),
                Triple("draw", "Мусовӣ", null),
                Triple("away", match.awayTeam?.name ?: "Меҳмон", match.awayTeam?.crest),
            )
            for ((side, label, crest) in options) {
                // The else branch covers "away"; the options list contains no other side key.
                val pct = when (side) { "home" -> r.homePct; "draw" -> r.drawPct; else -> r.awayPct }
                val votes = when (side) { "home" -> r.home; "draw" -> r.draw; else -> r.away }
                // Passing null for pct and votes tells the option to hide its numbers and collapse
                // its fill, which keeps the split hidden before the user votes.
                PredictOption(
                    name = label,
                    crest = crest,
                    isDraw = side == "draw",
                    pct = if (showResult) pct else null,
                    votes = if (showResult) votes else null,
                    picked = r.myPick == side,
                    result = r.result == side,
                    enabled = r.open && !busy,
                    modifier = Modifier.weight(1f),
                    onClick = { if (user == null) nav?.openProfile?.invoke() else vm.pick(match.id, side) },
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // The first true branch wins. An error beats every status message, closed-voting messages
        // beat the guest prompt, and the guest prompt beats the picked confirmation.
        val hint = when {
            error != null -> error!!
            !r.open && r.total == 0 -> "Барои ин бозӣ касе овоз надод"
            !r.open -> if (r.result != null) "Овоздиҳӣ анҷом ёфт · ✓ — натиҷаи воқеӣ" else "Бозӣ сар шуд — овоздиҳӣ баста аст"
            user == null -> "Барои овоз додан ворид шавед"
            r.myPick != null -> "Овози шумо қабул шуд ✓ · то оғози бозӣ иваз кардан мумкин"
            else -> "Дастаро интихоб кунед — натиҷаҳо баъд аз овоз намоён мешаванд"
        }
        // Only the error case turns the hint red; every other message uses the light text colour.
        Text(
            hint,
            modifier = Modifier.fillMaxWidth(),
            color = if (error != null) dangerRed else textLight,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Draws one prediction tile. A fill grows up from the bottom to the option's percentage, with the
 * crest or draw emoji, name and numbers laid over it. A picked tile gets a thicker green border
 * and a green-tinted fill.
 */
@Composable
private fun PredictOption(
    name: String,
    crest: String?,
    isDraw: Boolean,
    pct: Int?,
    votes: Int?,
    picked: Boolean,
    result: Boolean,
    enabled: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The fill is the percentage converted to a fraction: pct 40 gives 0.4, so the fill covers the
    // lower 40% of the 78dp tile. A null pct animates to 0.
    val fill by animateFloatAsState(targetValue = (pct ?: 0) / 100f, label = "pct")
    val shape = RoundedCornerShape(12.dp)
    Box(
        modifier = modifier.height(78.dp).clip(shape)
            .border(if (picked) 2.dp else 1.dp, if (picked) brandGreen else borderLight, shape)
            .clickable(enabled = enabled, onClick = onClick),
    ) {
        // Growing fill behind once the split is revealed
        Box(
            Modifier.fillMaxWidth().fillMaxHeight(fill).align(Alignment.BottomCenter)
                .background(if (picked) brandGreen.copy(alpha = 0.18f) else highlight),
        )
        Column(
            Modifier.fillMaxSize().padding(horizontal = 4.dp, vertical = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // The draw option has no crest, so it shows a handshake emoji instead.
            if (isDraw) Text("🤝", fontSize = 18.sp) else CrestImage(crest, 22)
            // A check mark is added to the side whose key matches r.result, marking the actual
            // outcome.
            Text(
                name + if (result) " ✓" else "",
                color = textDark, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // The percentage and vote count appear only when the parent passed a non-null pct. A
            // missing vote count shows as 0.
            if (pct != null) {
                Text("$pct%", fontSize = 14.sp, fontWeight = FontWeight.ExtraBold,
                    color = if (picked) brandGreen else textDark)
                Text("${votes ?: 0} овоз", color = textLight, fontSize = 9.sp)
            }
        }
    }
}
