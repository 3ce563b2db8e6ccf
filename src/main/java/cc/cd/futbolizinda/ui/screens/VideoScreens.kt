/*
 * Builds the video list and video detail screens. VideosListScreen collects the list view model's
 * flows and fills a LazyColumn with a search row, a filter summary, an error item, one item per
 * video and a trailing load-more item. Its category sheet is shown outside the Scaffold and
 * applies the typed text together with the chosen slugs. VideoDetailScreen loads by slug, renders
 * according to the ApiResult state, and shares through a flag that a LaunchedEffect handles.
 * VideoPlayerBox picks between an in-app stream player and a thumbnail with a button that opens
 * the link externally.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.network.dto.VideoDetail
import cc.cd.futbolizinda.ui.components.EmptyBox
import cc.cd.futbolizinda.ui.components.ErrorBox
import cc.cd.futbolizinda.ui.components.LoadingBox
import cc.cd.futbolizinda.ui.components.StreamPlayer
import cc.cd.futbolizinda.ui.components.SubTopBar
import cc.cd.futbolizinda.ui.components.absoluteMediaUrl
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.BgLight
import coil.compose.AsyncImage
import java.net.URLEncoder

/** The videos list: search, category filter, and pages loaded as the list is scrolled. */
@Composable
fun VideosListScreen(onBack: () -> Unit, onOpenVideo: (String) -> Unit) {
    val vm: VideosListViewModel = viewModel(factory = rememberAppFactory())
    val items = vm.items.collectAsState()
    val loading = vm.loading.collectAsState()
    val hasMore = vm.hasMore.collectAsState()
    val error = vm.error.collectAsState()
    val query = vm.query.collectAsState()
    val selected = vm.selectedCategories.collectAsState()
    val categories by vm.categories.collectAsState()
    // The typed text uses rememberSaveable so it survives configuration changes, while the sheet's
    // visibility flag uses plain remember.
    val input = rememberSaveable { mutableStateOf("") }
    val showFilter = remember { mutableStateOf(false) }
    val focus = LocalFocusManager.current
    Scaffold(
        topBar = { SubTopBar("Видеоҳо", onBack, Icons.Default.PlayCircle) },
        containerColor = BgLight,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { pad ->
        val list = items.value
        LazyColumn(Modifier.padding(pad).fillMaxSize().padding(horizontal = 12.dp)) {
            item { VideosSearchRow(focus, vm, input, selected, showFilter) }
            item(content = FilterSummaryItem(query, selected))
            // The error item appears only when the list is empty, nothing is loading and no
            // further page is expected.
            if (list.isEmpty() && !loading.value && !hasMore.value) item(content = VideoErrorItem(error))
            // Keying items by video id keeps each row's state when items shift. A lazy list throws
            // if two items share a key, so ids must be unique.
            items(
                list.size,
                key = ItemKeyAt({ it.id }, list),
                contentType = ItemContentTypeAt({ "video" }, list),
                itemContent = VideoItemContent(list, onOpenVideo),
            )
            // The load-more item is placed last, so the lazy list composes it only when scrolling
            // nears the end.
            item(content = LoadMoreItem(vm, hasMore, items, query, selected))
        }
    }
    // Applying hides the sheet and passes the current search text along with the selection, even
    // if that text was never submitted.
    if (showFilter.value) {
        CategoryFilterSheet(
            categories = categories.map { it.slug to it.name },
            selected = selected.value,
            onDismiss = { showFilter.value = false },
            onApply = { sel ->
                showFilter.value = false
                vm.apply(input.value, sel)
            },
        )
    }
}

/** One video: its player, details and reactions, comments, and the other videos. */
@Composable
fun VideoDetailScreen(slug: String, onBack: () -> Unit, onOpenRelatedVideo: (String) -> Unit) {
    val vm: VideoDetailViewModel = viewModel(factory = rememberAppFactory())
    // Keyed on slug, so opening a related video runs ensureLoaded again for the new slug.
    LaunchedEffect(slug) { vm.ensureLoaded(slug) }
    val state by vm.state.collectAsState()
    val related by vm.related.collectAsState()
    val context = LocalContext.current
    val showShare = remember { mutableStateOf(false) }
    // detail is null unless the state is Success with data, so the share fields fall back to null.
    val detail = (state as? ApiResult.Success)?.data
    // The share link uses the loaded video's slug, or the route slug before loading finishes. It
    // is URL-encoded in UTF-8, so a space becomes "+".
    fun share() = shareContent(
        context, "🎬", detail?.title, detail?.description, "Видеоро тамошо кунед:",
        "https://site-two.example/video_detail.php?slug=${URLEncoder.encode(detail?.slug ?: slug, "UTF-8")}",
    )
    // The header action only raises the flag; sharing happens here and lowers it again.
    LaunchedEffect(showShare.value) { if (showShare.value) { share(); showShare.value = false } }
    Scaffold(
        topBar = { SubTopBar("Видео", onBack, Icons.Default.PlayCircle) { ShareHeaderAction(showShare)(this) } },
        containerColor = BgLight,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { pad ->
        Box(Modifier.padding(pad).fillMaxSize()) {
            when (val s = state) {
                is ApiResult.Loading -> LoadingBox()
                is ApiResult.Error -> ErrorBox(s.message)
                is ApiResult.Success -> {
                    // A Success with null data shows the empty box, and return@Box ends the Box
                    // content there.
                    val d = s.data ?: return@Box EmptyBox("Видео ёфт нашуд")
                    LazyColumn(Modifier.fillMaxSize()) {
                        item { VideoPlayerBox(d) }
                        item { VideoDetailItem(d, context) { share() } }
                        item { CommentsItem(d) }
                        // The "other videos" heading is added only when at least one related video
                        // exists.
                        if (related.isNotEmpty()) item(content = VideoScreensSlots.relatedVideosHeaderItem)
                        // These related items have no key, so the list tracks them by position.
                        items(related.size) { i -> VideoDetailItemContent(related, { onOpenRelatedVideo(it.slug) }, i) }
                        item(content = VideoScreensSlots.bottomSpacerItem)
                    }
                }
            }
        }
    }
}

/** A local file plays here; a YouTube video shows its picture with a button that opens it there. */
@Composable
private fun VideoPlayerBox(d: VideoDetail) {
    val context = LocalContext.current
    var fullscreen by remember { mutableStateOf(false) }
    val url = d.videoUrl
    // A local video with a non-blank URL plays in the app. absoluteMediaUrl's null result falls
    // back to the raw URL, and the return skips the thumbnail view.
    if (d.isLocal && !url.isNullOrBlank()) {
        StreamPlayer(absoluteMediaUrl(url) ?: url, false, fullscreen, { fullscreen = it }, onRetry = {})
        return
    }
    // A black 16:9 frame keeps the area's height while the thumbnail loads or if it fails.
    Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black), contentAlignment = Alignment.Center) {
        AsyncImage(absoluteMediaUrl(d.thumbnail), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // videoUrl takes priority over embedUrl. When both are blank, only the thumbnail shows.
        val link = url ?: d.embedUrl
        if (!link.isNullOrBlank()) {
            // runCatching absorbs the exception thrown when no installed app can open the link, so
            // a tap then does nothing.
            Button(
                onClick = { runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) } },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xCCCC0000)),
                content = VideoScreensSlots.openInYouTubeLabel,
            )
        }
    }
}
