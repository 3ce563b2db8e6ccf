/*
 * Renders the paginated news list and a single news article with Compose, taking all data from
 * view models built by the app factory. The list screen mirrors NewsListViewModel flows: items,
 * paging flags, error, and the committed query and categories. It sends searches, filter changes,
 * retries and page requests back through apply and loadMore. The typed search text stays local
 * until it is committed. The detail screen asks NewsDetailViewModel to load a slug, then switches
 * on the ApiResult state to show loading, an error, an empty box, or the article with reactions
 * and comments underneath.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Newspaper
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.network.dto.NewsDetail
import cc.cd.futbolizinda.network.dto.NewsListItem
import cc.cd.futbolizinda.ui.components.SubTopBar
import cc.cd.futbolizinda.ui.components.ErrorBox
import cc.cd.futbolizinda.ui.components.LoadingBox
import cc.cd.futbolizinda.ui.components.EmptyBox
import cc.cd.futbolizinda.ui.components.absoluteMediaUrl
import cc.cd.futbolizinda.ui.components.stripHtmlTags
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.bgLight
import cc.cd.futbolizinda.ui.theme.highlight
import cc.cd.futbolizinda.ui.theme.primaryGreen
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textLight
import coil.compose.AsyncImage

/**
 * Shows the searchable, category-filtered news list. Tapping a row passes that item's slug, not
 * its id, to onNewsClick.
 */
@Composable
fun NewsListScreen(onBack: () -> Unit, onNewsClick: (String) -> Unit) {
    val factory = rememberAppFactory()
    // The view model is scoped to the current ViewModelStoreOwner, so its list, paging position
    // and filters outlive recomposition.
    val vm: NewsListViewModel = viewModel(factory = factory)
    val items by vm.items.collectAsState()
    val loading by vm.loading.collectAsState()
    val hasMore by vm.hasMore.collectAsState()
    val error by vm.error.collectAsState()
    val query by vm.query.collectAsState()
    val selectedCategories by vm.selectedCategories.collectAsState()
    val categories by vm.categories.collectAsState()
    // Holds the text as the user types it. It reaches the view model only when the search icon is
    // tapped or a category filter is applied, so the view model's query can differ from what the
    // field shows. rememberSaveable keeps it across configuration changes.
    val searchText = rememberSaveable { mutableStateOf("") }
    val showFilter = remember { mutableStateOf(false) }
    val focus = LocalFocusManager.current

    Scaffold(
        topBar = { SubTopBar(title = "Хабарҳо", onBack = onBack, icon = Icons.Default.Newspaper) },
        containerColor = bgLight
    ) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
        ) {
            // No IME action is wired here, so only the trailing icon starts a search. That icon
            // clears focus to hide the keyboard, then commits the text together with the current
            // categories.
            OutlinedTextField(
                value = searchText.value,
                onValueChange = { searchText.value = it },
                singleLine = true,
                placeholder = { Text("Ҷустуҷӯи хабар ...", color = textLight, fontSize = 14.sp) },
                trailingIcon = {
                    Icon(
                        Icons.Default.Search,
                        null,
                        tint = textLight,
                        modifier = Modifier.clickable { focus.clearFocus(); vm.apply(searchText.value, selectedCategories) }
                    )
                },
                leadingIcon = {
                    Icon(
                        Icons.Default.FilterList,
                        null,
                        tint = textLight,
                        modifier = Modifier.clickable { showFilter.value = true }
                    )
                },
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = primaryGreen, unfocusedBorderColor = Color(0x33000000)),
                shape = RoundedCornerShape(999.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            )
            // Computed from the committed query and categories rather than the field text, so
            // typing alone does not reveal the clear link. The link resets both the local field
            // and the view model's filters.
            val hasFilter = query.isNotBlank() || selectedCategories.isNotEmpty()
            if (hasFilter) {
                Row(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                    Text(
                        "× Тоза кардан", color = highlight, fontSize = 13.sp,
                        modifier = Modifier.clickable { searchText.value = ""; vm.apply("", emptySet()) }
                    )
                }
            }

            when {
                // Branch order matters here. An error or loading state takes over the screen only
                // while no items are held. Once items exist, the list stays visible and this
                // branch does not show an error. Retry re-applies the committed query and
                // categories.
                error != null && items.isEmpty() -> ErrorBox(error!!, { vm.apply(query, selectedCategories) })
                loading && items.isEmpty() -> LoadingBox()
                items.isEmpty() -> EmptyBox("Хабар ёфт нашуд")
                else -> {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 12.dp),
                        contentPadding = PaddingValues(top = 4.dp, bottom = 90.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Keying rows by id lets Compose keep each row's state when pages are
                        // appended. LazyColumn requires these keys to be unique across all loaded
                        // pages.
                        items(items, key = { it.id }) { n ->
                            NewsListRow(n) { onNewsClick(n.slug) }
                        }
                        // Reaching the end asks for the next page; the size key asks again once
                        // that page has arrived.
                        if (hasMore && !loading) item { LaunchedEffect(items.size) { vm.loadMore() } }
                        // This footer spinner covers next-page loads, unlike the full-screen
                        // LoadingBox used while the list is still empty.
                        if (loading && items.isNotEmpty()) {
                            item { Box(Modifier.fillMaxWidth().padding(16.dp), Alignment.Center) { CircularProgressIndicator(color = primaryGreen) } }
                        }
                        // The end marker appears only when the view model reports no further pages
                        // and no load is in flight.
                        if (!loading && !hasMore) {
                            item { Box(Modifier.fillMaxWidth().padding(16.dp), Alignment.Center) { Text("Ҳама хабарҳо нишон дода шуд", color = textLight, fontSize = 12.sp) } }
                        }
                    }
                }
            }
        }
    }

    // Dismissing and applying both reset showFilter. Applying also commits whatever is in the
    // search field along with the chosen set, so typed but unsearched text takes effect at that
    // moment.
    if (showFilter.value) {
        // The sheet receives (slug, name) pairs built from the category list, in that list's
        // order.
        val pairs = categories.map { it.slug to it.name }
        CategoryFilterSheet(
            categories = pairs,
            selected = selectedCategories,
            onDismiss = { showFilter.value = false },
            onApply = { sel ->
                showFilter.value = false
                vm.apply(searchText.value, sel)
            }
        )
    }
}

/**
 * Draws one list row: a thumbnail, a bold single-line title, an optional plain-text summary, then
 * the date and view count. The whole padded row is the click target.
 */
@Composable
internal fun NewsListRow(item: NewsListItem, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The image path goes through absoluteMediaUrl before loading. The highlight background
        // shows behind the 60dp square while no image is drawn.
        AsyncImage(
            model = absoluteMediaUrl(item.image),
            contentDescription = null,
            modifier = Modifier
                .size(60.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(highlight),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                item.title,
                color = textDark, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
            // The summary and its spacer are skipped when the description is null or blank.
            // Otherwise HTML tags are stripped and at most 80 characters are kept, and the
            // single-line limit may ellipsize it further.
            if (!item.shortDescription.isNullOrBlank()) {
                Spacer(Modifier.height(3.dp))
                Text(
                    stripHtmlTags(item.shortDescription).take(80),
                    color = textLight, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis
                )
            }
            Spacer(Modifier.height(3.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The date is formatted with formatDateDmy only when publishedAt is present. The
                // separator, icon and view count follow either way.
                Text(item.publishedAt?.let(::formatDateDmy).orEmpty() + " · ", color = textLight, fontSize = 12.sp)
                Icon(Icons.Default.Visibility, null, tint = textLight, modifier = Modifier.size(13.dp))
                Text(" ${item.views}", color = textLight, fontSize = 12.sp)
            }
        }
    }
}

/**
 * Shows one article by slug, with a share action in the top bar and reactions and comments below
 * the body.
 */
@Composable
fun NewsDetailScreen(slug: String, onBack: () -> Unit) {
    val factory = rememberAppFactory()
    val vm: NewsDetailViewModel = viewModel(factory = factory)
    // Keyed on slug, so ensureLoaded runs on first composition and again only when the slug
    // changes, not on every recomposition.
    LaunchedEffect(slug) { vm.ensureLoaded(slug) }
    // The State holder itself is passed to the share action, while the delegated state value below
    // drives the body.
    val stateHolder = vm.state.collectAsState()
    val state by stateHolder
    val context = LocalContext.current
    Scaffold(
        topBar = {
            SubTopBar(title = "Хабар", onBack = onBack, extra = {
                // Share the loaded article, or the slug while the news is not loaded yet.
                NewsDetailShareAction(stateHolder, context, slug)
            })
        },
        containerColor = bgLight
    ) { pad ->
        Box(Modifier.padding(pad).fillMaxSize()) {
            // Binding the state to s lets each branch smart-cast to Error or Success. The error
            // view here gets no retry callback.
            when (val s = state) {
                is ApiResult.Loading -> LoadingBox()
                is ApiResult.Error -> ErrorBox(s.message)
                is ApiResult.Success -> {
                    val n = s.data
                    // A successful response that carries no data is shown as not found.
                    if (n == null) EmptyBox("Хабар ёфт нашуд")
                    else Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
                        if (n.image != null) {
                            AsyncImage(
                                model = absoluteMediaUrl(n.image),
                                contentDescription = null,
                                modifier = Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(12.dp)),
                                contentScale = ContentScale.Crop
                            )
                            Spacer(Modifier.height(12.dp))
                        }
                        Text(n.title, color = textDark, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(6.dp))
                        // Null author or date are dropped before joining. For example, author "A"
                        // with no date and 57 views gives "A · 57 тамошо".
                        Text(
                            listOfNotNull(n.author, n.publishedAt?.let(::formatDateDmy)).joinToString(" · ") +
                                " · ${n.views} тамошо",
                            color = textLight, fontSize = 12.sp
                        )
                        Spacer(Modifier.height(16.dp))
                        // Prefers the full content, falls back to the short description and then
                        // to an empty string. The result is shown as plain text after its HTML
                        // tags are stripped.
                        val body = n.content ?: n.shortDescription ?: ""
                        Text(stripHtmlTags(body), color = textDark, fontSize = 14.sp, lineHeight = 22.sp)
                        Spacer(Modifier.height(16.dp))
                        // Reactions take the numeric id, while comments take it as a string. Both
                        // are tagged with the type "news".
                        ReactionBar(type = "news", id = n.id)
                        Spacer(Modifier.height(20.dp))
                        CommentsSection(type = "news", targetId = n.id.toString())
                        Spacer(Modifier.height(24.dp))
                    }
                }
            }
        }
    }
}
