/*
 * Pairs a key string with a label string, read and written through kotlinx serialization.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * The defaults let decoded input leave out either field.
 */
@Serializable
data class StatType(
    val key: String = "",
    val label: String = "",
)
