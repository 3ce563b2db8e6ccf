/*
 * Callback that stores a given URL in shared state, replacing any previous value.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.runtime.MutableState

internal class SetVideoUrl(
    private val videoUrl: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(url: String) {
        videoUrl.value = url
    }
}
