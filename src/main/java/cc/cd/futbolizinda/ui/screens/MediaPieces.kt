/*
 * Collects small pieces used by the media screens: a square toggle-style button, a bottom sheet
 * for filtering by category, a helper that builds and sends a share intent, and a card for a
 * video. They share no state. Each one gets its data and callbacks from the caller. The filter
 * sheet keeps its own working selection and passes it out only through onApply.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.network.dto.VideoListItem
import cc.cd.futbolizinda.ui.components.absoluteMediaUrl
import cc.cd.futbolizinda.ui.components.stripHtmlTags
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.CardLight
import cc.cd.futbolizinda.ui.theme.Highlight
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextLight
import coil.compose.AsyncImage

/** A square icon button; [active] fills it with the brand colour. */
@Composable
internal fun SquareButton(icon: ImageVector, contentDescription: String, active: Boolean, onClick: () -> Unit) {
    // Clipping comes before background and clickable, so both the fill and the ripple follow the
    // 12dp corners.
    Box(
        Modifier.size(44.dp).clip(RoundedCornerShape(12.dp)).background(if (active) BrandGreen else Highlight)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription, tint = if (active) Color.White else TextDark)
    }
}

/** Bottom sheet for picking categories by slug; [onApply] gets the picked set. */
@Composable
internal fun CategoryFilterSheet(
    categories: List<Pair<String, String>>,
    selected: Set<String>,
    onDismiss: () -> Unit,
    onApply: (Set<String>) -> Unit,
) {
    // The working set is seeded from selected once. Later changes to selected while the sheet is
    // open are not picked up. Dismissing the sheet does not pass the working set anywhere.
    var picked by remember { mutableStateOf(selected) }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Text("Категорияҳо", color = TextDark, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            categories.forEach { (slug, name) ->
                Row(
                    Modifier.fillMaxWidth().clickable { picked = if (slug in picked) picked - slug else picked + slug },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked = slug in picked, onCheckedChange = { picked = if (it) picked + slug else picked - slug })
                    Text(name, color = TextDark)
                }
            }
            Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                // Clearing empties only the working set; the caller sees nothing until Apply is
                // pressed.
                TextButton(onClick = { picked = emptySet() }) { Text("Тоза кардан") }
                // Only onApply is called here; closing the sheet after applying is up to the
                // caller.
                Button(onClick = { onApply(picked) }, colors = ButtonDefaults.buttonColors(containerColor = BrandGreen)) { Text("Татбиқ") }
            }
        }
    }
}

/** Starts the system share sheet with an emoji-headed title, a text, a call to action and a link. */
internal fun shareContent(context: Context, emoji: String, title: String?, text: String?, cta: String, url: String) {
    // listOfNotNull drops a missing title or text, and the remaining blocks are joined with a
    // blank line. For example, emoji "⚽", title "Goal" and no text give "⚽ Goal", a blank line,
    // then the call to action and the link on two lines. Text is stripped of tags and cut to its
    // first 300 characters.
    val body = listOfNotNull(
        title?.let { "$emoji $it" },
        text?.let { stripHtmlTags(it).take(300) },
        "$cta\n$url",
    ).joinToString("\n\n")
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, body)
    // The chooser has no title. FLAG_ACTIVITY_NEW_TASK lets this start even when the context is
    // not an Activity.
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** A video as a card: the thumbnail with a play mark, the title, views and length. */
@Composable
internal fun YtVideoCard(item: VideoListItem, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().padding(vertical = 5.dp).clip(RoundedCornerShape(14.dp)).background(CardLight)
            .clickable(onClick = onClick),
    ) {
        // The box fixes a 16:9 black frame, so the card keeps its height before the thumbnail
        // loads. The play icon is declared after the image, so it is drawn on top.
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black), contentAlignment = Alignment.Center) {
            AsyncImage(absoluteMediaUrl(item.thumbnail), null, Modifier.fillMaxWidth(), contentScale = ContentScale.Crop)
            Icon(Icons.Default.PlayCircle, null, tint = Color.White, modifier = Modifier.size(48.dp))
        }
        Column(Modifier.padding(10.dp)) {
            Text(item.title, color = TextDark, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(2.dp))
            // The duration is split into minutes and zero-padded seconds: 125 gives " · 2:05", and
            // 3700 gives " · 61:40". With no duration, nothing is appended.
            val length = item.duration?.let { " · %d:%02d".format(it / 60, it % 60) }.orEmpty()
            // The view count is printed as given, followed by the eye mark and the optional
            // length.
            Text("${item.views} 👁$length", color = TextLight, fontSize = 12.sp)
        }
    }
}
