/*
 * Carries a reaction as a target type and id plus an integer value.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * No field has a default, so all three must be supplied.
 */
@Serializable
data class ReactionRequest(
    val type: String,
    val id: Int,
    val value: Int
)
