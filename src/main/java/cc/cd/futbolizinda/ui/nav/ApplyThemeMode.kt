/*
 * Suspending helper that saves the chosen theme mode string through the app's tokenStore.
 */
package cc.cd.futbolizinda.ui.nav

import cc.cd.futbolizinda.FutboliZindaApp

private suspend fun applyThemeMode(app: FutboliZindaApp, mode: String) {
    app.tokenStore.setThemeMode(mode)
}
