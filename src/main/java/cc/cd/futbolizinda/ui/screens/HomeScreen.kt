/*
 * Builds the home tab as one pull-to-refresh scrolling list fed by HomeViewModel's state flows.
 * The list holds a search pill, a rotating banner pager, live matches, a sideways league strip, a
 * TV entry, a grid of up to four videos and the latest news. Taps go out through the callback
 * parameters, so the caller decides where to navigate; only banner links are opened here, through
 * PushRouter. The news block branches on ApiResult to show cards, an error with a retry, or a
 * spinner. The smaller composables below draw the separate blocks, and formatDateDmy turns a
 * publish time into the day.month.year text shown on news cards.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.AppTime
import cc.cd.futbolizinda.network.dto.BannerItem
import cc.cd.futbolizinda.network.dto.NewsListItem
import cc.cd.futbolizinda.network.dto.VideoListItem
import cc.cd.futbolizinda.push.PushRouter
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.components.absoluteMediaUrl
import cc.cd.futbolizinda.ui.components.stripHtmlTags
import cc.cd.futbolizinda.ui.theme.BgLight
import cc.cd.futbolizinda.ui.theme.BorderLight
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.BrandSecondary
import cc.cd.futbolizinda.ui.theme.CardLight
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextLight

import coil.compose.AsyncImage

import kotlinx.coroutines.delay


/**
 * The opt-in is for the experimental PullToRefreshBox. Only onNewsClick, onMatchClick and
 * onSearchClick must be supplied; the other callbacks default to empty lambdas, so a caller that
 * leaves one out gets a header or item that does nothing when tapped.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    onNewsClick: (String) -> Unit,
    onMatchClick: (String) -> Unit,
    onSearchClick: () -> Unit,
    onVideosClick: () -> Unit = {},
    onTvClick: () -> Unit = {},
    onAllNewsClick: () -> Unit = {},
    onLiveClick: () -> Unit = {},
    onLeagueClick: (String) -> Unit = {},
    onAllLeaguesClick: () -> Unit = {},
    onVideoClick: (String) -> Unit = {},
) {
    val factory = rememberAppFactory()
    // viewModel ties the instance to the surrounding ViewModelStoreOwner, so recomposition reuses
    // the same HomeViewModel and its loaded data; the factory is only consulted when no instance
    // exists yet.
    val vm: HomeViewModel = viewModel(factory = factory)
    // Each flow becomes Compose state, so any emission recomposes this screen. Sections guarded by
    // isNotEmpty appear or disappear as their lists change.
    val news by vm.news.collectAsState()
    val banners by vm.banners.collectAsState()
    val bannersLoaded by vm.bannersLoaded.collectAsState()
    val live by vm.live.collectAsState()
    val videos by vm.videos.collectAsState()
    val leagues by vm.leagues.collectAsState()
    // Drives the pull indicator below; the same vm.refresh runs both on pull and on the error
    // retry button.
    val refreshing by vm.refreshing.collectAsState()

    // The top bar applies statusBarsPadding itself, and contentWindowInsets is zeroed. As a result
    // the Scaffold's content padding covers only the bar's height, so system insets are not added
    // a second time.
    Scaffold(
        topBar = {
            Box(
                Modifier
                    .fillMaxWidth()
                    .background(Brush.linearGradient(listOf(BrandGreen, BrandSecondary)))
                    .statusBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                Text("Футболи Зинда", color = Color.White, fontWeight = FontWeight.ExtraBold, fontSize = 18.sp)
            }
        },
        containerColor = BgLight,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = vm::refresh,
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .clipToBounds(),
        ) {
        // Every section is an item or items entry of this single LazyColumn, so the whole screen
        // scrolls as one list inside the pull-to-refresh box.
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Ҷустуҷӯ
            item { SearchPill(onClick = onSearchClick) }

            // bannersLoaded is passed along with the list so BannerSlider can tell apart an empty
            // list before loading, where it shows a spinner, from an empty list after loading,
            // where it shows a message.
            item { BannerSlider(banners, bannersLoaded) }

            // Бозиҳои зинда
            if (live.isNotEmpty()) {
                item { HomeSectionHeader("Зинда", onLiveClick) }
                // Both team names take weight 1f, so they share the leftover width equally and the
                // score stays centred between them. A tap passes the match id as a string to
                // onMatchClick.
                items(live) { match ->
                    Row(
                        Modifier
                            .padding(horizontal = 14.dp, vertical = 4.dp)
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(CardLight)
                            .clickable { onMatchClick(match.id.toString()) }
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            match.homeTeam?.name.orEmpty(),
                            modifier = Modifier.weight(1f),
                            color = TextDark,
                            fontSize = 13.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // A missing score side prints "-". A match with no full-time score shows
                        // "- : -", and one with homeInt 2 and awayInt 1 shows "2 : 1".
                        Text(
                            "${match.score?.fullTime?.homeInt ?: "-"} : ${match.score?.fullTime?.awayInt ?: "-"}",
                            modifier = Modifier.padding(horizontal = 8.dp),
                            color = BrandGreen,
                            fontWeight = FontWeight.Bold,
                            fontSize = 14.sp,
                        )
                        Text(
                            match.awayTeam?.name.orEmpty(),
                            modifier = Modifier.weight(1f),
                            color = TextDark,
                            fontSize = 13.sp,
                            textAlign = TextAlign.End,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }

            // Лигаҳо
            if (leagues.isNotEmpty()) {
                item { HomeSectionHeader("Лигаҳо", onAllLeaguesClick) }
                // The horizontal LazyRow sits inside one item of the vertical list, so leagues
                // scroll sideways on their own while the page scrolls up and down.
                item {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 14.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        items(leagues) { league ->
                            Box(
                                Modifier
                                    .clip(RoundedCornerShape(18.dp))
                                    .background(CardLight)
                                    .clickable { onLeagueClick(league.id.toString()) }
                                    .padding(horizontal = 14.dp, vertical = 8.dp)
                            ) {
                                Text(league.name.orEmpty(), color = TextDark, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                            }
                        }
                    }
                }
            }

            // ТВ
            item { TvBanner(onClick = onTvClick) }

            // Видеоҳо — ду сутун
            if (videos.isNotEmpty()) {
                item { HomeSectionHeader("Видеоҳо", onVideosClick) }

                // At most four videos are shown, grouped in pairs. For example, three videos
                // become rows [v1, v2] and [v3], and the odd row gets a Spacer. Each row's key
                // comes from the id of its first video with a "vrow-" prefix, which keeps it apart
                // from the news item keys in the same list.
                items(videos.take(4).chunked(2), key = { row -> "vrow-${row.first().id}" }) { row ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        row.forEach { video ->
                            HomeVideoCard(item = video, modifier = Modifier.weight(1f)) { onVideoClick(video.slug) }
                        }
                        // Сатри тоқ — ҷои холӣ барои мувозинат
                        if (row.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
            }

            // Охирин хабарҳо
            item { HomeSectionHeader("Охирин хабарҳо", onAllNewsClick) }
            // Only Success and Error are matched by name; every other ApiResult state falls into
            // the else branch and shows the spinner.
            when (val result = news) {
                is ApiResult.Success -> {
                    // Keying news items by id lets the list keep item positions stable when a
                    // refresh replaces the data.
                    items(result.data, key = { it.id }) { item ->
                        NewsCard(item = item, onClick = { onNewsClick(item.slug) })
                    }
                    // A successful but empty result shows the header with no cards and no More
                    // button.
                    if (result.data.isNotEmpty()) item { MoreButton(onAllNewsClick) }
                }
                is ApiResult.Error -> item {
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text("Хатогӣ ҳангоми боркунӣ", color = TextLight, fontSize = 13.sp)
                        TextButton(onClick = { vm.refresh() }) {
                            Text("Аз нав", color = BrandGreen, fontWeight = FontWeight.Bold)
                        }
                    }
                }
                else -> item {
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(28.dp), color = BrandGreen, strokeWidth = 2.dp)
                    }
                }
            }
        }
        }
    }

}


/**
 * Shows a fixed 180dp rounded box. When there are no banners it shows a gradient with either a
 * spinner or an empty message, depending on bannersLoaded. Otherwise it shows a pager that
 * advances on its own, with dot indicators. A banner is tappable only when it carries a non-blank
 * link, which is opened through PushRouter.
 */
@Composable
internal fun BannerSlider(banners: List<BannerItem>, bannersLoaded: Boolean) {
    // Read during composition because a composition local cannot be read inside the click lambda;
    // the captured context is later handed to PushRouter.
    val context = LocalContext.current
    Box(
        Modifier
            .padding(14.dp)
            .fillMaxWidth()
            .height(180.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(CardLight)
    ) {
        if (banners.isEmpty()) {
            // Ҳангоми боркунӣ — нишондиҳанда, баъд — паёми холӣ
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Brush.linearGradient(listOf(BrandGreen, BrandSecondary))),
                contentAlignment = Alignment.Center,
            ) {
                if (!bannersLoaded) CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
                else Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.Image, null, modifier = Modifier.size(34.dp), tint = Color.White)
                    Spacer(Modifier.height(8.dp))
                    Text("Ҳоло баннере барои намоиш вуҷуд надорад", color = Color.White, fontSize = 13.sp)
                }
            }
        } else {
            // pageCount is a lambda that reads banners.size, so the pager follows the current list
            // length.
            val pager = rememberPagerState(pageCount = { banners.size })

            // Ҳар 5 сония ба баннери навбатӣ мегузарад
            LaunchedEffect(banners.size) {
                // The effect is keyed on banners.size, so the loop restarts when the count changes
                // and is cancelled when the slider leaves composition. A single banner never
                // starts the loop. The modulo wraps back to the start: with 3 banners, page 2 goes
                // to (2 + 1) % 3 = 0.
                if (banners.size > 1) while (true) {
                    delay(5_000)
                    pager.animateScrollToPage((pager.currentPage + 1) % banners.size)
                }
            }

            // Each page picks its banner by index; banner.title is used as the content
            // description, with a fixed fallback when it is null.
            HorizontalPager(state = pager, modifier = Modifier.fillMaxSize()) { page ->
                val banner = banners[page]
                AsyncImage(
                    model = absoluteMediaUrl(banner.image),
                    contentDescription = banner.title ?: "Баннер",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxSize()
                        // Танҳо баннери пайвандدار пахш мешавад
                        .clickable(enabled = !banner.link.isNullOrBlank()) {
                            // The null check runs again inside the lambda because link is
                            // nullable; the enabled flag above already blocks blank links.
                            banner.link?.let { PushRouter.openUrl(context, it) }
                        },
                )
            }
            // Нуқтаҳои саҳифаҳо
            if (banners.size > 1) {
                // The dots are drawn over the pager at the bottom centre. They read
                // pager.currentPage, so they follow both the automatic advance and manual swipes.
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    repeat(banners.size) { i ->
                        val active = pager.currentPage == i
                        // The active dot is widened from 7dp to 18dp and fully opaque, while the
                        // others are drawn at half alpha. CircleShape clipping turns the wide dot
                        // into a pill.
                        Box(
                            Modifier
                                .height(7.dp)
                                .width(if (active) 18.dp else 7.dp)
                                .clip(CircleShape)
                                .background(if (active) Color.White else Color.White.copy(alpha = 0.5f))
                        )
                    }
                }
            }
        }
    }
}


/** The search field's look at the top of the home tab; a tap opens search. */
@Composable
internal fun SearchPill(onClick: () -> Unit) {
    Row(
        Modifier
            .padding(start = 14.dp, top = 12.dp, end = 14.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(CardLight)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.Search, null, tint = TextLight)
        Spacer(Modifier.width(8.dp))
        Text("Ҷустуҷӯ", color = TextLight, fontSize = 13.sp)
    }
}

/** The banner that opens the TV channels. */
@Composable
internal fun TvBanner(onClick: () -> Unit) {
    Box(
        Modifier
            .padding(horizontal = 14.dp, vertical = 10.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Brush.linearGradient(listOf(BrandGreen, BrandSecondary)))
            .clickable(onClick = onClick)
            .padding(16.dp)
    ) {
        Text("Футболи Зинда ТВ", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 15.sp)
    }
}

/**
 * Fixes the right-hand label and its colour in SectionHeader so every home section header matches;
 * a tap on that label calls onMoreClick.
 */
@Composable
internal fun HomeSectionHeader(title: String, onMoreClick: () -> Unit) =
    SectionHeader(title, rightLabel = "Бештар", rightValueColor = BrandGreen, onRightClick = onMoreClick)


/**
 * A gradient pill centred across the full width, placed after the news cards and wired to
 * onAllNewsClick.
 */
@Composable
internal fun MoreButton(onClick: () -> Unit) {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier
                .clip(RoundedCornerShape(22.dp))
                .background(Brush.linearGradient(listOf(BrandGreen, BrandSecondary)))
                .clickable(onClick = onClick)
                .padding(horizontal = 22.dp, vertical = 10.dp)
        ) {
            Text("+ Бештар", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 13.sp)
        }
    }
}

/**
 * The caller's modifier comes first in the chain, so a weight(1f) from the surrounding Row decides
 * the card width before clipping and the click are added.
 */
@Composable
internal fun HomeVideoCard(item: VideoListItem, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Column(
        modifier
            .clip(RoundedCornerShape(12.dp))
            .background(CardLight)
            .clickable(onClick = onClick)
    ) {
        // The 16:9 box has a black background that shows while the thumbnail loads or when it is
        // missing, and the play icon is centred over the image in a translucent circle.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .background(Color.Black)
        ) {
            AsyncImage(
                model = absoluteMediaUrl(item.thumbnail),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            Box(
                Modifier
                    .align(Alignment.Center)
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.55f)),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Default.PlayArrow, null, tint = Color.White) }
        }
        Text(
            item.title,
            modifier = Modifier.padding(8.dp),
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            color = TextDark,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}


/**
 * Shows an 80dp square image with the title, an optional plain-text summary and a footer that adds
 * the formatted publish date when there is one.
 */
@Composable
fun NewsCard(item: NewsListItem, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .padding(horizontal = 14.dp, vertical = 5.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(CardLight)
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // absoluteMediaUrl is applied to item.image before loading. The BorderLight background
        // fills the square until the image arrives or when it fails.
        AsyncImage(
            model = absoluteMediaUrl(item.image),
            contentDescription = null,
            modifier = Modifier
                .size(80.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(BorderLight),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                item.title,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                color = TextDark,
            )
            // Тавсифи кӯтоҳ бе тегҳои HTML
            item.shortDescription?.takeIf { it.isNotBlank() }?.let { sub ->
                Spacer(Modifier.height(2.dp))
                // This part only runs when shortDescription is non-null and not blank, so a blank
                // summary leaves neither text nor the 2dp gap.
                Text(
                    stripHtmlTags(sub),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    fontSize = 12.sp,
                    color = TextLight,
                )
            }
            Spacer(Modifier.height(6.dp))
            // A null publishedAt leaves the footer as the bare name. Otherwise " · " plus the
            // formatted date is appended.
            val dateStr = item.publishedAt?.let { " · ${formatDateDmy(it)}" } ?: ""
            Text(
                "Футболи Зинда$dateStr",
                color = TextLight,
                fontSize = 11.sp,
            )
        }
    }
}


// Санаро ба шакли dd.MM.yyyy табдил медиҳад
fun formatDateDmy(raw: String): String {
    // Values containing 'T' are treated as date-times and formatted by AppTime first. An empty
    // result from it falls through to the plain text handling below.
    if (raw.contains('T')) {
        val shown = AppTime.format(raw, "dd.MM.yyyy")
        if (shown.isNotEmpty()) return shown
    }
    // The fallback keeps only the first 10 characters and splits them on '-'. Three parts are
    // reordered, so a value shaped "yyyy-MM-dd…" becomes "dd.MM.yyyy". Any other shape is returned
    // as those first 10 characters without changes.
    val datePart = raw.take(10)
    val p = datePart.split("-")
    return if (p.size == 3) "${p[2]}.${p[1]}.${p[0]}" else datePart
}
