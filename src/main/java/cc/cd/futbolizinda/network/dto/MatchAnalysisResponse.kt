/*
 * Holds a decoded match-analysis reply for kotlinx.serialization; every property has a default, so
 * JSON missing any key still decodes.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing ok key decodes as true, and missing has_analysis as false.
 */
@Serializable
data class MatchAnalysisResponse(
    val ok: Boolean = true,
    @SerialName("match_id") val matchId: String? = null,
    val status: String? = null,
    @SerialName("has_analysis") val hasAnalysis: Boolean = false,
    val analysis: MatchAnalysis? = null,
    val referee: RefereeLite? = null,
    val venue: VenueLite? = null,
)
