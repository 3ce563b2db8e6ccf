/*
 * Records voice notes with MediaRecorder and hands finished takes to a send callback.
 * startRecording publishes the recorder, output file and start time into shared Compose states,
 * and stopRecording reads and clears those same states before sending or dropping the take.
 * ChatComposerDisposable calls stopRecording with send false on dispose, so leaving the
 * composition drops an unfinished take. Each function returns early when the recorder state does
 * not fit, so a repeated start or stop does nothing.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.widget.Toast
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/** ChatViewModel.sendMedia's shape: kind, file part, caption, duration (s), onSent. */
internal typealias SendChatMedia = (String, MultipartBody.Part, String, Int, () -> Unit) -> Unit

internal class ChatComposerDisposable(
    private val onSendMedia: SendChatMedia,
    private val recorder: MutableState<MediaRecorder?>,
    private val recFile: MutableState<File?>,
    private val recStart: MutableLongState,
) : DisposableEffectResult {
    override fun dispose() {
        stopRecording(onSendMedia, recorder, recFile, recStart, false)
    }
}

/** Starts a voice recording into the cache folder; runs once RECORD_AUDIO is granted. */
internal fun startRecording(
    context: Context,
    recorder: MutableState<MediaRecorder?>,
    recFile: MutableState<File?>,
    recStart: MutableLongState,
    recSeconds: MutableIntState,
) {
    // A non-null recorder means a take is already running, so a second recorder is never created.
    if (recorder.value != null) return
    val file = File(context.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
    // From API 31 the recorder is built with the context; older releases use the no-argument
    // constructor.
    val r = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder()
    try {
        r.setAudioSource(MediaRecorder.AudioSource.MIC)
        r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        r.setOutputFile(file.absolutePath)
        r.prepare()
        r.start()
    } catch (_: Exception) {
        // If any setup step fails, the recorder is released and the partial file deleted, and the
        // states stay untouched, so recorder stays null.
        r.release()
        file.delete()
        Toast.makeText(context, "Сабти овоз оғоз нашуд", Toast.LENGTH_SHORT).show()
        return
    }
    // The states are set only after start succeeds.
    recorder.value = r
    recFile.value = file
    recStart.longValue = System.currentTimeMillis()
    recSeconds.intValue = 0
}

/** Stops the recorder; with [send] the take goes out as a "voice" message, else it is dropped. */
internal fun stopRecording(
    onSendMedia: SendChatMedia,
    recorder: MutableState<MediaRecorder?>,
    recFile: MutableState<File?>,
    recStart: MutableLongState,
    send: Boolean,
) {
    val r = recorder.value ?: return
    // Clearing this before stop and release makes a second call return at the guard above.
    recorder.value = null
    // stop() throws when nothing usable was recorded (a very short take); such a take is dropped.
    val stopped = runCatching { r.stop() }.isSuccess
    r.release()
    val file = recFile.value
    recFile.value = null
    // Whole seconds, truncated: 1999 ms gives 1, while 999 ms gives 0, and a 0-second take is
    // dropped below.
    val seconds = ((System.currentTimeMillis() - recStart.longValue) / 1000).toInt()
    // The file is read only when sending, after a successful stop and for at least one second; a
    // failed read gives null.
    val bytes = if (send && stopped && seconds >= 1) runCatching { file?.readBytes() }.getOrNull() else null
    // The cache file is removed in every case, because the bytes are already in memory.
    file?.delete()
    if (bytes != null && bytes.isNotEmpty()) {
        val part = MultipartBody.Part.createFormData(
            "file", "voice.m4a", bytes.toRequestBody("audio/mp4".toMediaType()),
        )
        onSendMedia("voice", part, "", seconds, {})
    }
}
