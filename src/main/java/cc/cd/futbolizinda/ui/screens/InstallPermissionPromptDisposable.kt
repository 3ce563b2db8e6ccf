/*
 * Removes a lifecycle observer from its owner when the Compose effect that returned this result
 * leaves composition.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class InstallPermissionPromptDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
