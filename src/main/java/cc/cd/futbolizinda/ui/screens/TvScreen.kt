/*
 * Draws the TV channel list and a single-channel player screen in Compose, each backed by a view
 * model from the app factory whose flows are collected as state. The list screen drops channels
 * that have no slug, groups the rest by country and sends each tap either to the login callback or
 * to onChannelClick with the slug and name. The player screen asks its view model to load the
 * given slug, then shows a loading box, an error, a login card or the player, based on the stream
 * result. Below the player it lists the other channels, which navigate through the same callback.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Login
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.saveable.rememberSaveable
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.network.dto.TvChannel
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.components.BadgeOutlined
import cc.cd.futbolizinda.ui.components.DarkCard
import cc.cd.futbolizinda.ui.components.EmptyBox
import cc.cd.futbolizinda.ui.components.ErrorBox
import cc.cd.futbolizinda.ui.components.LoadingBox
import cc.cd.futbolizinda.ui.components.StreamPlayer
import cc.cd.futbolizinda.ui.components.SubTopBar
import cc.cd.futbolizinda.ui.theme.BgLight
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.CardDark
import cc.cd.futbolizinda.ui.theme.CardLight
import cc.cd.futbolizinda.ui.theme.Highlight
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextLight
import coil.compose.SubcomposeAsyncImage

/**
 * The channel list screen. Content is locked only when the view model says login is required and
 * no user is signed in, and that one flag drives both the row icons and where taps go.
 */
@Composable
fun TvScreen(
    onBack: () -> Unit,
    onChannelClick: (String, String) -> Unit,
    onLogin: () -> Unit = {},
) {
    val factory = rememberAppFactory()
    // viewModel ties the instance to the nearest ViewModelStoreOwner, so recompositions reuse the
    // same TvViewModel instead of building a new one.
    val vm: TvViewModel = viewModel(factory = factory)
    val state by vm.state.collectAsState()
    val requiresLogin by vm.requiresLogin.collectAsState()
    val user by vm.user.collectAsState()
    // Channels are locked while login is required and nobody is signed in.
    val locked = requiresLogin && user == null

    Scaffold(
        topBar = { SubTopBar("Шабакаҳои телевизионӣ", onBack, Icons.Filled.Tv) },
        containerColor = BgLight,
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Binding the delegated state to a local val lets the when branches smart-cast, so
            // s.message and s.data can be read directly.
            when (val s = state) {
                is ApiResult.Loading -> LoadingBox()
                is ApiResult.Error -> ErrorBox(s.message, { vm.load() })
                is ApiResult.Success -> {
                    // Entries with a null or blank slug are removed here because a tap needs a
                    // slug to navigate. A list made only of such entries shows the empty message,
                    // not an empty column.
                    val items = s.data.filter { !it.slug.isNullOrBlank() }
                    if (items.isEmpty()) {
                        EmptyBox("Ҳоло канал нест")
                    } else {
                        // groupBy keeps keys in the order they first appear, so sections follow
                        // the order of the data, and a null country goes under the fallback label.
                        // Example: [A(X), B(null), C(X)] gives X: [A, C], then fallback: [B].
                        val grouped = items.groupBy { it.country ?: "Дигар" }
                        LazyColumn(
                            contentPadding = androidx.compose.foundation.layout.PaddingValues(12.dp),
                        ) {
                            // The login card is added once, above every group, and the channels
                            // are still listed under it, so a locked user can see what is on
                            // offer.
                            if (locked) {
                                item { LoginRequiredCard(onLogin) }
                            }
                            // Each country adds two lazy items, a header row and one card that
                            // holds all its channels, so a country's rows are composed together
                            // and not one by one.
                            grouped.forEach { (country, channels) ->
                                item {
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(start = 2.dp, top = 4.dp, bottom = 6.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Icon(Icons.Filled.Public, null, tint = PrimaryGreen, modifier = Modifier.size(14.dp))
                                        Spacer(Modifier.width(6.dp))
                                        Text(
                                            country,
                                            fontSize = 13.sp,
                                            fontWeight = FontWeight.SemiBold,
                                            color = TextLight,
                                        )
                                    }
                                }
                                item {
                                    // Zero content padding lets each ChannelRow's click area reach
                                    // the card edges, while spacing comes from the row's own 14dp
                                    // padding.
                                    DarkCard(contentPadding = androidx.compose.foundation.layout.PaddingValues(0.dp)) {
                                        channels.forEachIndexed { idx, channel ->
                                            ChannelRow(channel, locked) {
                                                // While locked, every tap goes to onLogin. Otherwise
                                                // slug?.let is still needed because the field is
                                                // nullable, even though blank slugs were filtered
                                                // out above.
                                                if (locked) onLogin() else channel.slug?.let { slug ->
                                                    onChannelClick(slug, channel.name)
                                                }
                                            }
                                            // Dividers go only between rows. With three channels,
                                            // indexes 0 and 1 get one and the last row gets none.
                                            if (idx < channels.lastIndex) {
                                                HorizontalDivider(
                                                    color = Highlight.copy(alpha = 0.6f),
                                                    modifier = Modifier.padding(horizontal = 14.dp),
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                            item { Spacer(Modifier.height(8.dp)) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * One tappable channel row. The caller decides what a tap does, and locked only switches the
 * trailing icon between a lock and a chevron.
 */
@Composable
internal fun ChannelRow(channel: TvChannel, locked: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ChannelLogo(channel, 48)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all the leftover width, which keeps the trailing icon
        // at the right edge even with long names.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = channel.name,
                color = TextDark,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            // The country line is left out when it is null, so rows without a country are shorter.
            channel.country?.let { country ->
                Text(
                    text = country,
                    color = TextLight,
                    fontSize = 12.sp,
                )
            }
        }
        Icon(
            imageVector = if (locked) Icons.Filled.Lock else Icons.Filled.ChevronRight,
            contentDescription = null,
            tint = TextLight,
        )
    }
}

/**
 * A prompt to sign in, used on both screens. The compact variant has a transparent background and
 * white text for the dark player frame; the default uses CardLight with dark text. Only the
 * styling changes, and the button always calls onLogin.
 */
@Composable
fun LoginRequiredCard(onLogin: () -> Unit, compact: Boolean = false) {
    // The 6dp bottom padding comes before clip and background, so the gap stays outside the
    // rounded card, while the 18dp padding at the end sits inside the background.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 6.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(if (compact) Color.Transparent else CardLight)
            .padding(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape)
                .background(if (compact) Color.White.copy(alpha = 0.12f) else Highlight),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Filled.Lock,
                contentDescription = null,
                tint = if (compact) Color.White else PrimaryGreen,
                modifier = Modifier.size(26.dp),
            )
        }
        Spacer(Modifier.height(10.dp))
        Text(
            text = "Тамошои ТВ танҳо барои корбарони воридшуда",
            color = if (compact) Color.White else TextDark,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = "Барои тамошои каналҳо ба ҳисоби худ ворид шавед ё сабти ном кунед.",
            color = if (compact) Color.White.copy(alpha = 0.8f) else TextLight,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(12.dp))
        Button(
            onClick = onLogin,
            colors = ButtonDefaults.buttonColors(
                containerColor = BrandGreen,
                contentColor = Color.White,
            ),
        ) {
            Icon(Icons.Filled.Login, null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text("Ворид / Сабт", fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Single TV channel — player with a full-screen mode and a list of the
 * other channels below.
 */
@Composable
fun TvPlayerScreen(
    slug: String,
    name: String,
    onBack: () -> Unit,
    onChannelClick: (String, String) -> Unit,
    onLogin: () -> Unit = {},
) {
    val factory = rememberAppFactory()
    val vm: TvPlayerViewModel = viewModel(factory = factory)
    // The effect restarts only when slug changes, not on other recompositions, so loading is
    // requested once per channel shown.
    LaunchedEffect(slug) { vm.ensureLoaded(slug) }
    val state by vm.stream.collectAsState()
    val list by vm.channels.collectAsState()
    val requiresLogin by vm.needsLogin.collectAsState()
    val user by vm.user.collectAsState()

    // When the user signs in mid-screen, kick a fresh fetch so the player starts.
    LaunchedEffect(user) {
        // Keyed on user alone, this also runs on first composition. If a user is already signed in
        // and requiresLogin is true at that moment, a reload starts as soon as the screen opens.
        if (user != null && requiresLogin) vm.reload()
    }

    // rememberSaveable keeps fullscreen across configuration changes such as rotation, which is
    // why the early return below has to handle a stream that is no longer loaded.
    var fullscreen by rememberSaveable { mutableStateOf(false) }

    // Fullscreen swaps the whole Scaffold for a full-size player. The return below skips the top
    // bar, the details and the channel list.
    if (fullscreen) {
        val stream = state
        if (stream is ApiResult.Success) {
            StreamPlayer(
                item = stream.data,
                showBackOnLoading = true,
                fullscreen = true,
                onFullscreenChange = { fullscreen = it },
                modifier = Modifier.fillMaxSize(),
                onRetry = { vm.reload() },
            )
        } else {
            // No playable stream (loading/error) — leave fullscreen
            LaunchedEffect(Unit) { fullscreen = false }
        }
        // An early return is fine in a composable here because nothing below it runs while
        // fullscreen is on. The next composition with fullscreen false draws the normal layout
        // again.
        return
    }

    Scaffold(
        topBar = {
            SubTopBar(
                title = if (name.isBlank()) "Тамошо" else name,
                onBack = onBack,
                icon = Icons.Filled.Tv,
                extra = {
                    IconButton(onClick = { vm.reload() }) {
                        // The refresh button reuses the TV icon, so the content description is the
                        // only thing that tells it apart from the title icon for accessibility.
                        Icon(Icons.Filled.Tv, contentDescription = "Тоза кардан")
                    }
                },
            )
        },
        containerColor = BgLight,
    ) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize()) {
            item {
                // A fixed 260dp box with 14dp rounded corners frames the loading, error, login and
                // player states, so the layout below does not jump when the state changes.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp)
                        .height(260.dp)
                        .clip(RoundedCornerShape(14.dp)),
                ) {
                    // Outside fullscreen the player gets the current fullscreen flag, which is
                    // false here because the fullscreen branch already returned. Its
                    // onFullscreenChange sets the flag, and the next composition moves to the
                    // fullscreen branch.
                    when (val s = state) {
                        is ApiResult.Loading -> LoadingBox()
                        is ApiResult.Error -> {
                            // When login is required, an error is shown as the compact login card
                            // instead of an error message with retry. After the user signs in, the
                            // user-keyed effect above asks for a reload.
                            if (requiresLogin) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(CardDark),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    LoginRequiredCard(onLogin, compact = true)
                                }
                            } else {
                                ErrorBox(s.message, { vm.reload() })
                            }
                        }
                        is ApiResult.Success -> StreamPlayer(
                            item = s.data,
                            showBackOnLoading = true,
                            fullscreen = fullscreen,
                            onFullscreenChange = { fullscreen = it },
                            onRetry = { vm.reload() },
                        )
                    }
                }
            }
            item {
                Column(Modifier.padding(horizontal = 12.dp)) {
                    Text(
                        name,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold,
                        color = TextDark,
                    )
                    Spacer(Modifier.height(2.dp))
                    Text("Зинда • Impact", fontSize = 12.sp, color = TextLight)
                }
            }
            // The other channels leave out the current slug and any entry without a slug. Example:
            // the slugs [a, b, blank, c] with slug b give [a, c]. The section header appears only
            // when something is left.
            val others = list.filter { !it.slug.isNullOrBlank() && it.slug != slug }
            if (others.isNotEmpty()) {
                item {
                    SectionTitle("Ӯ шабакаҳо")
                }
                items(others) { c ->
                    DarkCard(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 4.dp),
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable {
                                // Unlike the list screen, there is no lock check here. A tap
                                // always navigates, and the next player screen decides through its
                                // own stream state whether to show the login card.
                                c.slug?.let { onChannelClick(it, c.name) }
                            },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            ChannelLogo(c, 44)
                            Spacer(Modifier.width(10.dp))
                            Text(
                                c.name,
                                color = TextDark,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                                modifier = Modifier.weight(1f),
                                overflow = TextOverflow.Ellipsis,
                            )
                            BadgeOutlined("TV")
                        }
                    }
                }
            }
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}

/**
 * A circular channel logo loaded asynchronously, with size given in dp. Crop scaling fills the
 * circle, the Highlight background shows behind the image area, and a failed load shows a centred
 * TV icon instead.
 */
@Composable
private fun ChannelLogo(channel: TvChannel, size: Int) {
    SubcomposeAsyncImage(
        model = channel.image,
        contentDescription = null,
        modifier = Modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(Highlight),
        contentScale = ContentScale.Crop,
        error = {
            Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.Tv,
                    contentDescription = null,
                    tint = PrimaryGreen,
                )
            }
        },
    )
}
