/*
 * Serializable transfer record whose fields all default to null when missing from the input.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fee is decoded through FlexibleStringSerializer, and feeDesc reads the fee_desc key.
 */
@Serializable
data class PlayerTransfer(
    val date: String? = null,
    val from: String? = null,
    val to: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val fee: String? = null,
    @SerialName("fee_desc") val feeDesc: String? = null,
)
