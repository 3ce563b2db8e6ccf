/*
 * Plays one audio URL at a time with MediaPlayer and keeps the playing id and progress as Compose
 * state. Calling toggle with the id that is already playing stops it. Any other id first releases
 * the old player. The caller has to call tick again and again to move progress. stop releases the
 * player and resets the state, and it also runs on completion and on errors.
 */
package cc.cd.futbolizinda.ui.screens

import android.media.MediaPlayer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Tek seferde bir ses kaydi calar; calan id'yi ve ilerleme oranini tutar. */
internal class VoicePlayer {
    private var mp: MediaPlayer? = null
    var playingId by mutableStateOf<Int?>(null)
    var progress by mutableStateOf(0f)

    fun toggle(id: Int, url: String) {
        if (playingId == id) { stop(); return }
        stop()
        try {
            // Kept at once, so a failing setDataSource or prepare leaves it for stop to release.
            val player = MediaPlayer().also { mp = it }
            player.setDataSource(url)
            player.setOnPreparedListener { player.start(); playingId = id }
            player.setOnCompletionListener { stop() }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            player.setOnErrorListener { _, _, _ -> stop(); true }
            player.prepareAsync()
            // The id is set before preparation finishes, so the item shows as active while it
            // buffers.
            playingId = id
            progress = 0f
        } catch (_: Exception) {
            stop()
        }
    }

    /** Calarken ilerleme oranini gunceller (progress cubugu icin). */
    fun tick() {
        val player = mp ?: return
        try {
            if (player.isPlaying && player.duration > 0) {
                // For example, 15000 ms into a 60000 ms clip gives 0.25.
                progress = player.currentPosition.toFloat() / player.duration
            }
        } catch (_: Exception) {}
    }

    fun stop() {
        try { mp?.release() } catch (_: Exception) {}
        mp = null
        playingId = null
        progress = 0f
    }
}
