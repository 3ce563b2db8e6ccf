package cc.cd.futbolizinda.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.network.dto.NewsDetail
import cc.cd.futbolizinda.ui.components.HeaderAction
import java.net.URLEncoder

/**
 * Header share button for a news detail; slug is the fallback used when no detail has loaded.
 */
@Composable
internal fun NewsDetailShareAction(
    state: State<ApiResult<NewsDetail?>>,
    context: Context,
    slug: String,
) {
    HeaderAction(Icons.Default.Share, "Мубодила") {
        // Read at tap time, so sharing uses the latest state; while loading or on error item
        // is null and only the slug argument is shared.
        val item = (state.value as? ApiResult.Success)?.data
        shareContent(
            context,
            "📰",
            item?.title,
            // Falls back to the full content when the short description is missing or blank
            item?.shortDescription?.takeIf { it.isNotBlank() } ?: item?.content,
            "Барои пурра хондан ворид шавед:",
            "https://sports-portal.example/news_detail.php?slug=${URLEncoder.encode(item?.slug ?: slug, "UTF-8")}",
        )
    }
}
