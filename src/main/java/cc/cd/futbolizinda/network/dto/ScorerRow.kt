package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

// ── Scorers ──────────────────────────────────────────────────────────────────

@Serializable
data class ScorerRow(
    val player: PlayerRefLite? = null,
    val team: TeamRef? = null,
    @Serializable(with = FlexibleStringSerializer::class) val goals: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val assists: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val playedMatches: String? = null,
)
