package cc.cd.futbolizinda.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

class ChatComposerDisposable(
    private val onSendMedia: (Any?, Any?, Any?, Any?, Any?) -> Unit,
    private val recorder: MutableState<*>,
    private val recFile: MutableState<*>,
    private val recStart: MutableLongState,
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves the composition or its keys change; the recording state goes to
     * stopRecording with the flag false.
     */
    override fun dispose() {
        stopRecording(onSendMedia, recorder, recFile, recStart, false)
    }
}
