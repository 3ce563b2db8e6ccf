package cc.cd.futbolizinda.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.network.dto.TeamDetail
import cc.cd.futbolizinda.ui.components.SubTopBar

// Top bar of the team screen with the favourite toggle as trailing action
@Composable
internal fun TeamDetailTopBar(onBack: () -> Unit, state: State<ApiResult<TeamDetail>>, teamId: String) {
    // The state object, not its value, is passed on, so the star follows each load result.
    SubTopBar("Даста", onBack) { TeamDetailSubTopBarContent(state, teamId) }
}
