/*
 * Click handler that stores its team in confirmRemove; it removes nothing by itself.
 */
package cc.cd.futbolizinda.ui.screens

class RemoveTeamAction(
    private val team: cc.cd.futbolizinda.data.FavTeam,
    private val confirmRemove: androidx.compose.runtime.MutableState<cc.cd.futbolizinda.data.FavTeam?>,
) : () -> Unit {
    override operator fun invoke() {
            confirmRemove.value = team
    }
}
