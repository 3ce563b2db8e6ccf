/*
 * Polls the view model and ticks the voice player every three seconds until the coroutine is
 * cancelled.
 */
package cc.cd.futbolizinda.ui.screens

import kotlinx.coroutines.delay

internal suspend fun runChatPolling(vm: ChatViewModel, voice: VoicePlayer) {
    while (true) {
        delay(3000)
        vm.poll()
        voice.tick()
    }
}
