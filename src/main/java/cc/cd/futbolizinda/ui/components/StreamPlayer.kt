/*
 * Shows a stream URL in a framework VideoView hosted through AndroidView, inside a black box with
 * loading, failure and full-screen overlays. The prepared, failed and attempt states are
 * remembered per URL, so a new URL starts over with the spinner. The VideoView's prepared and
 * error listeners write those states, and one when block picks the overlay from them. A retry
 * bumps attempt, which changes the view's key and so builds a new VideoView. DarkCard and
 * BadgeOutlined are small styled containers for the TV screens.
 */
package cc.cd.futbolizinda.ui.components

import android.net.Uri
import android.widget.VideoView
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import cc.cd.futbolizinda.ui.theme.CardDark

/**
 * Plays a stream URL with the framework's VideoView: a spinner (and a back button, if asked) until
 * it starts, a retry button when it fails, and a full-screen toggle.
 */
@Composable
fun StreamPlayer(
    item: String,
    showBackOnLoading: Boolean,
    fullscreen: Boolean,
    onFullscreenChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    onRetry: () -> Unit,
) {
    // Keyed on item, so a new URL resets this to false and the spinner shows again.
    var prepared by remember(item) { mutableStateOf(false) }
    // Set only by the error listener and cleared only by the retry button.
    var failed by remember(item) { mutableStateOf(false) }
    // A retry recreates the view, so the stream is opened anew.
    var attempt by remember(item) { mutableIntStateOf(0) }
    // Null when no dispatcher owner is provided; then the loading back button is not drawn.
    val back = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // In full screen the box takes its size only from the caller's modifier; otherwise it fills
    // the width at 16:9.
    Box(
        modifier.background(Color.Black).then(if (fullscreen) Modifier else Modifier.fillMaxWidth().aspectRatio(16f / 9f)),
        contentAlignment = Alignment.Center,
    ) {
        // AndroidView runs its factory once per key, so changing item or attempt throws the old
        // VideoView away and opens the stream in a new one.
        key(item, attempt) {
            AndroidView(
                factory = { ctx ->
                    VideoView(ctx).apply {
                        // Playback starts only once prepared; setting prepared here also removes
                        // the spinner.
                        setOnPreparedListener { prepared = true; start() }
                        // Returning true marks the error as handled, so VideoView shows no dialog
                        // of its own and the retry overlay takes over.
                        setOnErrorListener { _, _, _ -> failed = true; true }
                        // The URI is set after both listeners, so neither the prepared nor the
                        // error callback can fire before it is attached.
                        setVideoURI(Uri.parse(item))
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        when {
            // Failure is checked first, so it wins over the spinner; once prepared and not failed,
            // no overlay is drawn.
            failed -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Пахш нашуд", color = Color.White, fontSize = 14.sp)
                // Both flags are cleared before attempt changes, so the new view starts under the
                // spinner rather than the failure text.
                Button(onClick = { failed = false; prepared = false; attempt++; onRetry() }, content = StreamPlayerSlots.retryButtonLabel)
            }
            !prepared -> {
                CircularProgressIndicator(color = Color.White)
                // The back button appears only while loading, and only when the caller asks for
                // it.
                if (showBackOnLoading && back != null) {
                    IconButton(onClick = { back.onBackPressed() }, modifier = Modifier.align(Alignment.TopStart)) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Бозгашт", tint = Color.White)
                    }
                }
            }
        }
        // Drawn last, so it sits above the overlays; the caller owns the full-screen flag and gets
        // the requested value through onFullscreenChange.
        IconButton(onClick = { onFullscreenChange(!fullscreen) }, modifier = Modifier.align(Alignment.BottomEnd)) {
            Icon(if (fullscreen) Icons.Default.FullscreenExit else Icons.Default.Fullscreen, "Экрани пурра", tint = Color.White)
        }
    }
}

/** A rounded card in the dark palette, for the TV screens. */
@Composable
fun DarkCard(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(12.dp),
    content: @Composable ColumnScope.() -> Unit,
) {
    // Clip comes before background so the fill takes the 14dp corners; padding comes last so it
    // lies inside the card.
    Column(modifier.clip(RoundedCornerShape(14.dp)).background(CardDark).padding(contentPadding), content = content)
}

/** A small outlined label, such as "TV". */
@Composable
fun BadgeOutlined(text: String) {
    // The border is applied before the padding, so the outline goes around the padded text.
    Text(
        text,
        color = Color.White,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.border(1.dp, Color.White.copy(alpha = 0.7f), RoundedCornerShape(6.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
    )
}
