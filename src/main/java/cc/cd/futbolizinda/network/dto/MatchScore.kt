/*
 * Serializable match score; fullTime decodes as null when the input omits it.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MatchScore(val fullTime: ScoreFullTime? = null)
