/*
 * Sealed states of an update download: idle, in progress with byte counts, finished with a file,
 * or failed.
 */
package cc.cd.futbolizinda.ui.screens

import java.io.File

sealed class UpdatePhase {
    object Idle : UpdatePhase()
    data class Downloading(val read: Long, val total: Long) : UpdatePhase()
    data class Ready(val file: File) : UpdatePhase()
    data class Failed(val message: String) : UpdatePhase()
}
