/*
 * Lets composables get view models whose constructors take the shared repository and token store.
 * The factory reads both from the application object and is passed to viewModel().
 */
package cc.cd.futbolizinda.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.data.FootballRepository

@Composable
fun rememberAppFactory(): AppViewModelFactory {
    // The cast throws ClassCastException if the application is not a FutboliZindaApp.
    val ctx = LocalContext.current.applicationContext as FutboliZindaApp
    val repo = FootballRepository(ctx.apiClient.service, ctx.tokenStore)
    return AppViewModelFactory(repo, ctx.tokenStore)
}

@Composable
inline fun <reified VM : ViewModel> appViewModel(): VM {
    val factory = rememberAppFactory()
    return viewModel(factory = factory)
}
