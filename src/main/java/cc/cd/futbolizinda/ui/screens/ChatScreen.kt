/*
 * Builds the chat tab around ChatViewModel. Its state flows are collected here, messages are shown
 * in a reversed LazyColumn, and a composer below the list sends text, picked files and voice
 * recordings back through the view model. Remembered holders (viewerUrl, videoUrl, reportTarget,
 * blockTarget) are passed into every list row. Each holder shows its full-screen image dialog,
 * video dialog or moderation dialog while it is non-null, and closes it when reset to null. One
 * VoicePlayer is created per screen, shared by all bubbles and handed to a DisposableEffect for
 * cleanup. Older pages load when the list reaches its oldest row, and new messages scroll into
 * view only if the user is at or next to the bottom.
 */
package cc.cd.futbolizinda.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.webkit.MimeTypeMap
import android.widget.MediaController
import android.widget.Toast
import android.widget.VideoView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.network.dto.CommentUser
import cc.cd.futbolizinda.ui.components.EmptyBox
import cc.cd.futbolizinda.ui.components.LoadingBox
import cc.cd.futbolizinda.ui.components.MainTopBar
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.theme.BgLight
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.CardLight
import cc.cd.futbolizinda.ui.theme.DangerRed
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextLight
import coil.compose.AsyncImage
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The chat tab: messages newest at the bottom, polled every 3 s, with the composer (text, a
 * picked image or video, a recorded voice message), the reply bar, the image viewer, the video
 * player and the moderation dialogs. A guest gets the login and register buttons instead.
 */
@Composable
fun ChatScreen(onNavigateToLogin: () -> Unit, onNavigateToRegister: () -> Unit) {
    // The factory comes from rememberAppFactory. The view model belongs to the surrounding
    // ViewModelStoreOwner, so its messages outlive recompositions of this screen.
    val vm: ChatViewModel = viewModel(factory = rememberAppFactory())
    val user by vm.user.collectAsState()
    val messages by vm.messages.collectAsState()
    val stats by vm.stats.collectAsState()
    val loading by vm.loading.collectAsState()
    val hasOlder by vm.hasOlder.collectAsState()
    val error by vm.error.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val snackbar = remember { SnackbarHostState() }
    // A single player is shared by all rows, so starting one voice message can stop another.
    val voice = remember { VoicePlayer() }
    // viewerUrl and videoUrl are the open states of the two media dialogs at the bottom. Rows set
    // them, and dismissing resets them to null.
    val viewerUrl = remember { mutableStateOf<String?>(null) }
    val videoUrl = remember { mutableStateOf<String?>(null) }
    // Report and block targets are set from the rows and read by ModerationDialogs, which closes
    // each dialog by resetting its holder.
    val reportTarget = remember { mutableStateOf<Pair<String, Int>?>(null) }
    val blockTarget = remember { mutableStateOf<CommentUser?>(null) }
    // userId drives everything below: null means guest, and no polling starts.
    val userId = user?.id

    // Loads the newest page for the signed-in user, then polls while the screen is shown.
    LaunchedEffect(userId) {
        // This runs again whenever userId changes, including sign-out to null. When userId changes
        // or the screen leaves, the effect's coroutine is cancelled, and the polling started here
        // is cancelled with it.
        vm.ensureLoaded(userId)
        if (userId != null) runChatPolling(vm, voice)
    }
    // Keyed on Unit, so it runs once per entry into the screen. VoicePlayerDisposable must return
    // the effect's onDispose result.
    DisposableEffect(Unit) { VoicePlayerDisposable(voice) }
    // Keyed on the error value. Clearing it after the snackbar returns resets the key to null, so
    // the same message can trigger again if it comes back.
    LaunchedEffect(error) {
        val e = error ?: return@LaunchedEffect
        showChatSnackbar(snackbar, e)
        vm.clearError()
    }

    // Newest first, for the reversed layout: index 0 is the bottom row.
    val reversed = remember(messages) { messages.reversed() }
    // A new message is scrolled into view when the list is at (or next to) the bottom.
    val newestId = messages.lastOrNull()?.id
    // Keyed on the newest id, so loading older pages (which only prepends) never scrolls. In the
    // reversed list, index 0 is the bottom row; a user scrolled up past row 1 is not pulled down.
    LaunchedEffect(newestId) {
        if (newestId != null && listState.firstVisibleItemIndex <= 1) scrollToIndex(listState, 0)
    }
    // Reaching the oldest loaded message asks for the page before it.
    val atOldest by remember {
        // Recomputed from the scroll layout. With reverseLayout, the highest index is the oldest
        // message, at the top of the screen. For 40 rows, atOldest turns true once index 39 is
        // visible; an empty list is never at its oldest.
        derivedStateOf {
            val info = listState.layoutInfo
            info.totalItemsCount > 0 &&
                (info.visibleItemsInfo.lastOrNull()?.index ?: -1) >= info.totalItemsCount - 1
        }
    }
    // Keyed on messages.size as well: if the user is still at the top when a page arrives, the
    // next page is requested too, and this repeats until hasOlder is false. hasOlder is read when
    // the effect starts but is not a key.
    LaunchedEffect(atOldest, messages.size) { if (atOldest && hasOlder) vm.loadOlder() }

    // contentWindowInsets is zero, so the Scaffold adds no system-bar padding of its own to the
    // content.
    Scaffold(
        topBar = {
            MainTopBar("Чат", Icons.Default.Forum) {
                if (userId != null) {
                    // Member and active counts appear in the top bar only for a signed-in user.
                    Text("${stats.members} аъзо · ${stats.active} фаъол", color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp)
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = BgLight,
        contentWindowInsets = WindowInsets(0),
    ) { inner ->
        Column(Modifier.padding(inner).fillMaxSize()) {
            // The return skips both the list and the composer for a guest. The dialogs after the
            // Scaffold are still composed, but their holders stay null.
            if (userId == null) {
                ChatGuestPrompt(onNavigateToLogin, onNavigateToRegister)
                return@Column
            }
            Box(Modifier.weight(1f).fillMaxWidth()) {
                when {
                    // The spinner shows only while nothing is loaded yet. Later loads keep the
                    // existing list on screen.
                    messages.isEmpty() && loading -> LoadingBox()
                    messages.isEmpty() -> EmptyBox("Ҳоло паёме нест. Аввалин шуда нависед!")
                    else -> LazyColumn(
                        Modifier.fillMaxSize(),
                        state = listState,
                        reverseLayout = true,
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 8.dp),
                    ) {
                        // Rows are keyed by message id, so each row keeps its own swipe and menu
                        // state when new messages shift the indices. ChatMessageItem returns a
                        // function of the item scope and index, which is called right away. The
                        // reversed list is passed twice.
                        items(reversed.size, key = { reversed[it].id }) { index ->
                            ChatMessageItem(
                                reversed, reversed, voice, vm, context, scope, listState, snackbar,
                                viewerUrl, videoUrl, reportTarget, blockTarget,
                            )(this, index)
                        }
                    }
                }
            }
            // After a successful send, the composer scrolls to the newest row without checking the
            // current position, unlike the incoming-message effect above.
            ChatComposer(vm) { scope.launch { scrollToIndex(listState, 0) } }
        }
    }

    // A hidden message is passed to vm.markHidden by id; the first value onHidden receives is
    // ignored. Blocking a user removes them through vm.removeUser.
    ModerationDialogs(
        reportTarget = reportTarget.value,
        blockTarget = blockTarget.value,
        onCloseReport = { reportTarget.value = null },
        onCloseBlock = { blockTarget.value = null },
        onHidden = { _, id -> vm.markHidden(id) },
        onBlocked = { id -> vm.removeUser(id) },
    )

    // The dialog is not bound to the platform width, so the image can fill the screen. A tap
    // anywhere on the black backdrop closes it.
    viewerUrl.value?.let { url ->
        Dialog(
            onDismissRequest = { viewerUrl.value = null },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            Box(
                Modifier.fillMaxSize().background(Color.Black).clickable { viewerUrl.value = null },
                contentAlignment = Alignment.Center,
            ) {
                AsyncImage(model = url, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
            }
        }
    }

    videoUrl.value?.let { url ->
        Dialog(
            onDismissRequest = { videoUrl.value = null },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
                // The factory runs only when the view is created, so the URI is set once per
                // opened dialog. onRelease stops playback when the dialog leaves composition.
                AndroidView(
                    factory = { ctx ->
                        VideoView(ctx).apply {
                            // The MediaController is anchored to the VideoView itself, so its play
                            // and seek bar attach to the video.
                            setMediaController(MediaController(ctx).also { it.setAnchorView(this) })
                            setVideoURI(Uri.parse(url))
                            // Playback starts as soon as the video is prepared, with no extra tap.
                            setOnPreparedListener { start() }
                            // Handled here, so VideoView shows no dialog of its own.
                            setOnErrorListener { _, _, _ ->
                                Toast.makeText(ctx, "Видеоро пахш кардан нашуд", Toast.LENGTH_SHORT).show()
                                true
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    onRelease = { it.stopPlayback() },
                )
                // The close button sits over the video's top end. It is the only on-screen close;
                // the back gesture also dismisses.
                IconButton(
                    onClick = { videoUrl.value = null },
                    modifier = Modifier.align(Alignment.TopEnd).padding(8.dp),
                ) { Icon(Icons.Default.Close, "Пӯшидан", tint = Color.White) }
            }
        }
    }
}

/** For a guest: the chat is for signed-in users. */
@Composable
private fun ChatGuestPrompt(onLogin: () -> Unit, onRegister: () -> Unit) {
    // Shown in place of the list and composer; the login and register buttons call straight back
    // to the caller.
    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(Icons.Default.Forum, null, tint = TextLight, modifier = Modifier.size(64.dp))
        Spacer(Modifier.height(8.dp))
        Text("Чати мухлисон", color = TextDark, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text(
            "Барои хондан ва навиштани паёмҳо ворид шавед ё сабти ном кунед.",
            color = TextLight, fontSize = 13.sp, textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(16.dp))
        Button(onClick = onLogin, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = BrandGreen)) { Text("Воридшавӣ") }
        OutlinedButton(onClick = onRegister, modifier = Modifier.fillMaxWidth()) { Text("Сабти ном") }
    }
}

/** The reply bar and the input row: text, an attached image or video, or a voice recording. */
@Composable
private fun ChatComposer(vm: ChatViewModel, onSent: () -> Unit) {
    val context = LocalContext.current
    // While sending is true, attach, mic and send are all disabled, so no second send can start
    // meanwhile.
    val sending by vm.sending.collectAsState()
    val replyTo by vm.replyTo.collectAsState()
    // The typed text lives here, not in the view model, so it is cleared only by the send
    // callbacks below.
    var text by remember { mutableStateOf("") }
    var attachMenu by remember { mutableStateOf(false) }
    // A non-null recorder means a recording is running. recFile and recStart belong to that
    // recording, and stopRecording hands them back.
    val recorder = remember { mutableStateOf<MediaRecorder?>(null) }
    val recFile = remember { mutableStateOf<File?>(null) }
    val recStart = remember { mutableLongStateOf(0L) }
    val recSeconds = remember { mutableIntStateOf(0) }
    // A bound reference to vm.sendMedia, shared by the pickers and stopRecording.
    val sendMedia: SendChatMedia = vm::sendMedia
    val recording = recorder.value != null

    // A recording still running when the composer leaves is dropped.
    DisposableEffect(Unit) { ChatComposerDisposable(vm::sendMedia, recorder, recFile, recStart) }
    // The effect restarts on every change of recording. The captured value keeps the loop alive
    // only while recording is true, and the old loop is cancelled when it turns false. recSeconds
    // is never reset here; startRecording also receives it. After 65 ticks the label reads "1:05".
    LaunchedEffect(recording) {
        while (recording) {
            delay(1000)
            recSeconds.intValue += 1
        }
    }
    // The typed text goes with a picked file as its caption.
    val afterMedia: () -> Unit = { text = ""; onSent() }
    // A cancelled pick gives a null uri and sends nothing. The trimmed text is read when the
    // result arrives, so it matches what is currently typed.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) sendPicked(context, sendMedia, "image", uri, text.trim(), afterMedia)
    }
    val videoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) sendPicked(context, sendMedia, "video", uri, text.trim(), afterMedia)
    }
    // If the user refuses, recording does not start and a toast explains that microphone
    // permission is needed.
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startRecording(context, recorder, recFile, recStart, recSeconds)
        else Toast.makeText(context, "Барои паёми овозӣ иҷозати микрофон лозим аст", Toast.LENGTH_SHORT).show()
    }

    // The reply bar shows while vm.replyTo holds a message. The close button clears it through
    // setReply(null).
    replyTo?.let { r ->
        Row(
            Modifier.fillMaxWidth().background(CardLight).padding(start = 12.dp, top = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.AutoMirrored.Filled.Reply, null, tint = PrimaryGreen, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                Text("Ҷавоб ба ${r.user.fullName}", color = PrimaryGreen, fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(chatPreview(r.kind, r.body), color = TextLight, fontSize = 12.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            IconButton(onClick = { vm.setReply(null) }) { Icon(Icons.Default.Close, "Бекор", tint = TextLight) }
        }
    }
    Row(
        Modifier.fillMaxWidth().background(CardLight).padding(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // During recording the whole input row is replaced. Cancel stops with false, send stops
        // with true, and return@Row skips the attach button, text field and send/mic button.
        if (recording) {
            Spacer(Modifier.width(8.dp))
            Icon(Icons.Default.FiberManualRecord, null, tint = DangerRed, modifier = Modifier.size(14.dp))
            Text(
                "Сабт · ${durationLabel(recSeconds.intValue)}", color = TextDark,
                modifier = Modifier.weight(1f).padding(start = 8.dp),
            )
            IconButton(onClick = { stopRecording(sendMedia, recorder, recFile, recStart, false) }) {
                Icon(Icons.Default.Close, "Бекор", tint = TextLight)
            }
            IconButton(onClick = { stopRecording(sendMedia, recorder, recFile, recStart, true) }) {
                Icon(Icons.AutoMirrored.Filled.Send, "Фиристодан", tint = PrimaryGreen)
            }
            return@Row
        }
        Box {
            IconButton(onClick = { attachMenu = true }, enabled = !sending) {
                Icon(Icons.Default.AttachFile, "Замима", tint = TextLight)
            }
            DropdownMenu(expanded = attachMenu, onDismissRequest = { attachMenu = false }) {
                DropdownMenuItem(
                    text = { Text("Акс") },
                    onClick = { attachMenu = false; imagePicker.launch("image/*") },
                    leadingIcon = { Icon(Icons.Default.Image, null) },
                )
                DropdownMenuItem(
                    text = { Text("Видео") },
                    onClick = { attachMenu = false; videoPicker.launch("video/*") },
                    leadingIcon = { Icon(Icons.Default.Videocam, null) },
                )
            }
        }
        // Input is cut to 2000 characters, so a longer paste keeps only its first 2000.
        OutlinedTextField(
            value = text,
            onValueChange = { text = it.take(2000) },
            placeholder = { Text("Паём нависед...") },
            modifier = Modifier.weight(1f),
            maxLines = 4,
            shape = RoundedCornerShape(20.dp),
        )
        // Whitespace-only text counts as blank and shows the mic, so voice recording is offered
        // only when nothing real is typed. Permission is checked first; a missing permission goes
        // through the request launcher.
        if (text.isBlank()) {
            IconButton(
                onClick = {
                    val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                        PackageManager.PERMISSION_GRANTED
                    if (granted) startRecording(context, recorder, recFile, recStart, recSeconds)
                    else micPermission.launch(Manifest.permission.RECORD_AUDIO)
                },
                enabled = !sending,
            ) { Icon(Icons.Default.Mic, "Паёми овозӣ", tint = PrimaryGreen) }
        } else {
            // The untrimmed text is sent. The field is cleared and the list scrolled only through
            // vm.sendText's callback.
            IconButton(onClick = { vm.sendText(text) { text = ""; onSent() } }, enabled = !sending) {
                Icon(Icons.AutoMirrored.Filled.Send, "Фиристодан", tint = PrimaryGreen)
            }
        }
    }
}

/** Reads a picked file into a multipart part named "file" and sends it as [kind]. */
private fun sendPicked(
    context: Context,
    sendMedia: SendChatMedia,
    kind: String,
    uri: Uri,
    caption: String,
    onSent: () -> Unit,
) {
    // The resolver's MIME type wins. When it has none, images are labelled image/jpeg and videos
    // video/mp4.
    val resolver = context.contentResolver
    val mime = resolver.getType(uri) ?: if (kind == "image") "image/jpeg" else "video/mp4"
    // The whole file is read into memory. Exceptions from opening or reading, and a null stream,
    // all become null, and both null and zero bytes stop here with a toast.
    val bytes = runCatching { resolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
    if (bytes == null || bytes.isEmpty()) {
        Toast.makeText(context, "Файлро хондан нашуд", Toast.LENGTH_SHORT).show()
        return
    }
    // image/png gives "png" and the part name "image.png". When MimeTypeMap knows no extension,
    // the subtype after the slash is used, e.g. video/x-foo gives "x-foo".
    val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) ?: mime.substringAfter('/')
    // An unparseable MIME string gives a null media type, and the body is then sent without a
    // content type.
    val part = MultipartBody.Part.createFormData("file", "$kind.$ext", bytes.toRequestBody(mime.toMediaTypeOrNull()))
    // Picked files are sent with duration 0. onSent clears the text and scrolls only once
    // sendMedia calls it back.
    sendMedia(kind, part, caption, 0, onSent)
}
