/*
 * Builds the home screen as one vertical lazy list: a banner slider, a search pill, a live header
 * with up to three live matches, a row of leagues, a TV banner, a two-column video grid and a news
 * feed. Every input is a Compose State whose value is read while the list content is built. Taps
 * are passed upward as callbacks that carry an id or slug. The only call into the view model is
 * refresh, from the news error row. Sections backed by empty lists are skipped or replaced by a
 * message row.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.network.dto.BannerItem
import cc.cd.futbolizinda.network.dto.LeagueRef
import cc.cd.futbolizinda.network.dto.Match
import cc.cd.futbolizinda.network.dto.NewsListItem
import cc.cd.futbolizinda.network.dto.VideoListItem
import cc.cd.futbolizinda.ui.components.LoadingBox
import cc.cd.futbolizinda.ui.components.MatchRow
import cc.cd.futbolizinda.ui.theme.GoldAccent

/**
 * The BoxScope receiver means this can only be called from inside a Box's content.
 */
@Composable
internal fun BoxScope.HomeScreenBoxContent(
    vm: HomeViewModel,
    banners: State<List<BannerItem>>,
    bannersLoaded: State<Boolean>,
    live: State<List<Match>>,
    leagues: State<List<LeagueRef>>,
    videos: State<List<VideoListItem>>,
    news: State<ApiResult<List<NewsListItem>>>,
    onNewsClick: (String) -> Unit,
    onVideoClick: (String) -> Unit,
    onMatchClick: (String) -> Unit,
    onLeagueClick: (String) -> Unit,
    onSearchClick: () -> Unit,
    onLiveClick: () -> Unit,
    onVideosClick: () -> Unit,
    onTvClick: () -> Unit,
    onAllNewsClick: () -> Unit,
    onAllLeaguesClick: () -> Unit,
) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
            item {
                // The 12dp spacer shares an item with the slider, so the top gap scrolls away
                // together with the banners.
                Spacer(modifier = Modifier.height(12.dp))
                BannerSlider(
                    banners = banners.value,
                    bannersLoaded = bannersLoaded.value,
                )
            }

            item {
                SearchPill(onClick = onSearchClick)
            }

            item {
                // The header gets the full live count, not the shown count: with 7 live matches it
                // shows 7 while only 3 rows follow.
                LiveInlineHeader(onClick = onLiveClick, count = live.value.size)
            }

            if (live.value.isNotEmpty()) {
                // take(3) caps the inline list at three rows, and the isNotEmpty check means an
                // empty list adds no rows at all.
                items(live.value.take(3)) { match ->
                    MatchRow(match = match, onClick = { onMatchClick(match.id) })
                }
            }

            // When there are no leagues, the whole section is dropped, including its header and
            // its "all" link.
            if (leagues.value.isNotEmpty()) {
                item {
                    SectionHeader(
                        title = "Чемпионаты мира",
                        rightLabel = "Все →",
                        rightValueColor = GoldAccent,
                        onRightClick = onAllLeaguesClick,
                    )
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Items are keyed by league id, and Compose requires keys to be unique
                        // within a lazy list, so a duplicate id fails at runtime. A null name is
                        // shown as an empty string.
                        items(leagues.value, key = { it.id }) { l ->
                            PopularLeagueCard(
                                name = l.name.orEmpty(),
                                logo = l.emblem,
                                onClick = { onLeagueClick(l.id) },
                            )
                        }
                    }
                }
            }

            item {
                TvBanner(onClick = onTvClick)
            }

            item {
                SectionHeader(
                    title = "Видео",
                    rightLabel = "Все →",
                    rightValueColor = GoldAccent,
                    onRightClick = onVideosClick,
                )
            }

            if (videos.value.isEmpty()) {
                item { EmptyStateRow("Видео появятся позже") }
            } else {
                // chunked(2) turns the videos into rows of two: 5 videos give rows of 2, 2 and 1.
                items(videos.value.chunked(2)) { pair ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(GridTileGap),
                    ) {
                        // The loop always fills two slots. A missing second video in the last row
                        // becomes a weighted spacer, so a lone card keeps half the width instead
                        // of stretching across.
                        repeat(2) { idx ->
                            val v = pair.getOrNull(idx)
                            if (v != null) {
                                HomeVideoCard(
                                    item = v,
                                    onClick = { onVideoClick(v.slug) },
                                    modifier = Modifier.weight(1f),
                                )
                            } else {
                                Spacer(modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }
            }

            item {
                // This button is shown even when the video list is empty, and it fires the same
                // callback as the header's "all" link.
                ExpandableSectionButton(text = "Посмотреть больше видео", onClick = onVideosClick)
            }

            item {
                SectionHeader(
                    title = "Новости",
                    rightLabel = "Все →",
                    rightValueColor = GoldAccent,
                    onRightClick = onAllNewsClick,
                )
            }

            // Each news state adds different items: a loader, an error row with retry, a message
            // for an empty result, or the cards.
            when (val n = news.value) {
                is ApiResult.Loading -> item { LoadingBox() }
                is ApiResult.Error -> item {
                    EmptyStateRow(
                        text = n.message,
                        onRetry = { vm.refresh() },
                    )
                }
                is ApiResult.Success -> {
                    val items = n.data
                    if (items.isEmpty()) {
                        item { EmptyStateRow("Пока нет новостей") }
                    } else {
                        items(items) {
                            // Card and divider share one item, so the last card also gets a
                            // divider before the button below.
                            NewsCard(item = it, onClick = { onNewsClick(it.slug) })
                            HorizontalDivider()
                        }
                    }
                }
            }

            item {
                // This button uses the same callback as the news header's "all" link.
                ExpandableSectionButton(text = "Посмотреть ещё новости", onClick = onAllNewsClick)
            }

            // Bottom gap below the last button
            item { Spacer(modifier = Modifier.height(64.dp)) }
        }
}
