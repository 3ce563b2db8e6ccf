/*
 * Serializable pick for one match, with both fields required and matchId encoded as match_id.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PredictionRequest(
    @SerialName("match_id") val matchId: String,
    val pick: String,
)
