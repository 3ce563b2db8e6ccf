/*
 * Serializable state of one duel side; JSON key time_sec fills timeSec, and absent keys take
 * defaults: score and timeSec null, counters zero, flags false.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DuelSide(
    val score: Int? = null,
    val done: Boolean = false,
    val started: Boolean = false,
    val answered: Int = 0,
    @SerialName("time_sec") val timeSec: Double? = null,
)
