/*
 * Serializable pair of a Double and an Int, each defaulting to zero when absent.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MomentumPoint(
    val m: Double = 0.0,
    val v: Int = 0,
)
