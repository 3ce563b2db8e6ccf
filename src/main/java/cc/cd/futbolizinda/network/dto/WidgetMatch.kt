package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * A single match entry for the widget.
 */
@Serializable
data class WidgetMatch(
    val id: String = "",
    val home: WidgetTeam = WidgetTeam(),
    val away: WidgetTeam = WidgetTeam(),
    /** Status code of the match. */
    val status: String = "",
    val live: Boolean = false,
    /** Score string, `null` when absent. */
    val score: String? = null,
    /** Kickoff time. May be empty. */
    val time: String = "",
    val label: String = "",
    /** Competition name. May be empty. */
    val league: String = "",
)
