/*
 * Shows a video's detail block inside a lazy list: a bold title, a line with the view count and
 * formatted creation date, action buttons, the description with HTML tags removed, and a reaction
 * bar for the video. The external link button hands the video URL to the system, while sharing is
 * left to the caller's callback.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.cd.futbolizinda.network.dto.VideoDetail
import cc.cd.futbolizinda.ui.components.stripHtmlTags
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textLight

@Composable
internal fun LazyItemScope.VideoDetailItem(detail: VideoDetail, context: Context, shareVideo: () -> Unit) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            detail.title,
            fontSize = 17.sp,
            fontWeight = FontWeight.ExtraBold,
            color = textDark
        )
        Spacer(modifier = Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Default.Visibility,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = textLight
            )
            // The views always show; the date part is added only when createdAt is non-null. For
            // example, 120 views with a date gives " 120 · " and then the formatDateDmy output;
            // without a date it gives " 120".
            Text(
                " ${detail.views}${detail.createdAt?.let { " · " + formatDateDmy(it) } ?: ""}",
                fontSize = 12.sp,
                color = textLight
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.Top) {
            // The external button appears only for non-local videos with a non-blank URL, so
            // otherwise sharing is the only action.
            if (!detail.isLocal && !detail.videoUrl.isNullOrBlank()) {
                OutlinedButton(
                    onClick = {
                        try {
                            // ACTION_VIEW asks the system for an app that can open the URL, and
                            // startActivity throws when no app is found.
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(detail.videoUrl)
                                )
                            )
                        } catch (e: Exception) {
                            // Failures to open the link are ignored
                        }
                    }
                ) { Text("▶ Ver video") }
                // This gap exists only when the first button is shown, so otherwise the share
                // button sits at the start of the row.
                Spacer(modifier = Modifier.width(8.dp))
            }
            OutlinedButton(onClick = shareVideo) { Text("Compartir") }
        }
        // A null or blank description skips both the spacer and the text, so no empty gap is left.
        if (!detail.description.isNullOrBlank()) {
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                stripHtmlTags(detail.description),
                fontSize = 14.sp,
                lineHeight = 20.sp,
                color = textDark
            )
        }
        Spacer(modifier = Modifier.height(14.dp))
        ReactionBar("video", detail.id)
    }
}
