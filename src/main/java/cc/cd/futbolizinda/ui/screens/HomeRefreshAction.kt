/*
 * A no-argument callback object that asks the view model to refresh each time it is invoked.
 */
package cc.cd.futbolizinda.ui.screens

internal class HomeRefreshAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
