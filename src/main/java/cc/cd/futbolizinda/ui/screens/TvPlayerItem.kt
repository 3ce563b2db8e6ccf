/*
 * Renders a TV stream screen from the view model's stream and needsLogin flows, picking one of
 * four views (spinner, login card, error with retry, or player) inside a single fixed-size frame.
 * The fullscreen flag is local UI state that the player sets through its callback and the top bar
 * reads, so the two stay in step without involving the view model. Every reload path, whether the
 * top bar action, the error button or the player's own retry, calls the same vm::reload.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.ui.components.HeaderAction
import cc.cd.futbolizinda.ui.components.StreamPlayer
import cc.cd.futbolizinda.ui.components.SubTopBar
import cc.cd.futbolizinda.ui.theme.brandGreen

/**
 * TV player screen. The top bar offers a refresh action; the stream
 * player is shown as the first item of the list.
 */
@Composable
fun TvPlayerScreen(vm: TvPlayerViewModel, onLogin: () -> Unit = {}) {
    // collectAsState recomposes the screen on each emission, and this value alone decides which
    // branch of the when below is drawn.
    val stream by vm.stream.collectAsState()
    // Only read in the Error branch; while loading or playing, a true value has no visible effect.
    val needsLogin by vm.needsLogin.collectAsState()
    // Starts false so the top bar is visible on entry; remember keeps it across recompositions but
    // not across configuration changes.
    var fullscreen by remember { mutableStateOf(false) }
    // This variant has no back callback of its own: back goes to the activity's dispatcher.
    val back = androidx.activity.compose.LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    Scaffold(
        topBar = {
            // The player reports fullscreen mode; the top bar is hidden then.
            if (!fullscreen) {
                // The safe call means that when no dispatcher owner is provided, tapping back does
                // nothing rather than crashing.
                SubTopBar(title = "Канал", onBack = { back?.onBackPressed() }) {
                    // Shares vm::reload with the error button and the player's onRetry, so all
                    // three restart the stream the same way.
                    HeaderAction(
                        icon = Icons.Default.Refresh,
                        description = "Нав кардан",
                        onClick = vm::reload,
                    )
                }
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // The player is the list's only item.
            item {
                // Every state draws inside this frame, so the layout keeps its size when the state
                // switches; on a 360dp-wide screen the 12dp padding on each side leaves 336dp,
                // giving a height of 336 × 9 / 16 = 189dp.
                Box(
                    modifier = Modifier
                        .padding(12.dp)
                        .fillMaxWidth()
                        .aspectRatio(16f / 9f)
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color.Black),
                    contentAlignment = Alignment.Center,
                ) {
                    // Binding to a local val allows the smart cast that exposes message and data,
                    // which a delegated property like stream cannot get directly.
                    when (val result = stream) {
                        is ApiResult.Loading -> CircularProgressIndicator(color = Color.White)
                        is ApiResult.Error -> {
                            // An error flagged as needing login shows the login card instead of
                            // the generic message and retry button.
                            if (needsLogin) {
                                LoginRequiredCard(onLogin)
                            } else {
                                Column(
                                    modifier = Modifier.padding(20.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    // A null contentDescription marks the icon as decorative, so
                                    // accessibility services skip it.
                                    Icon(
                                        Icons.Default.Tv,
                                        contentDescription = null,
                                        tint = Color(0xFF888888),
                                        modifier = Modifier.size(36.dp),
                                    )
                                    Spacer(Modifier.height(8.dp))
                                    // The error message is shown as received from the result,
                                    // centered so that long text wraps neatly in the frame.
                                    Text(
                                        text = result.message,
                                        color = Color.White,
                                        fontSize = 13.sp,
                                        textAlign = TextAlign.Center,
                                    )
                                    Spacer(Modifier.height(10.dp))
                                    Button(
                                        onClick = vm::reload,
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = brandGreen, contentColor = Color.White,
                                        ),
                                    ) { Text("Қайта юклаш", fontWeight = FontWeight.Bold) }
                                }
                            }
                        }
                        is ApiResult.Success -> {
                            // onFullscreenChange writes straight into the local fullscreen state,
                            // which is what hides or restores the top bar above.
                            StreamPlayer(
                                result.data,
                                true,
                                false,
                                onFullscreenChange = { fullscreen = it },
                                modifier = Modifier.fillMaxSize(),
                                onRetry = vm::reload,
                            )
                        }
                    }
                }
            }
        }
    }
}
