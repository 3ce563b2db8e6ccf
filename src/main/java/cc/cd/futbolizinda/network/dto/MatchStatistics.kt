/*
 * Serializable home and away team statistics, each null when missing from input.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MatchStatistics(
    val home: TeamMatchStats? = null,
    val away: TeamMatchStats? = null
)
