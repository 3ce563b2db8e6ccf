/*
 * Stops the voice player when the owning DisposableEffect leaves composition or restarts.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.runtime.DisposableEffectResult

internal class VoicePlayerDisposable(
    private val voice: VoicePlayer,
) : DisposableEffectResult {
    override fun dispose() {
        voice.stop()
    }
}
