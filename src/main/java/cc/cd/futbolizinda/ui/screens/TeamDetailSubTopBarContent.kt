/*
 * Fills the top bar's action slot with a favorite star for the team. The star appears only after a
 * successful load that returned data, and it is given the team's id, name and crest.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.network.dto.TeamDetail

@Composable
internal fun RowScope.TeamDetailSubTopBarContent(
    state: State<ApiResult<TeamDetail?>>,
    teamId: String,
) {
    // Loading, error and null-data results all give null here, so no star is drawn.
    val data = (state.value as? ApiResult.Success)?.data
    if (data != null) {
        // Falls back to the requested id when the loaded team has none
        FavoriteStarAction(
            data.id.ifBlank { teamId },
            data.name,
            data.crest,
        )
    }
}
