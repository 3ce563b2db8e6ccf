/*
 * Callback that writes a given URL into the viewer URL state, overwriting the earlier one.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.runtime.MutableState

internal class SetViewerUrl(
    private val viewerUrl: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(url: String) {
        viewerUrl.value = url
    }
}
