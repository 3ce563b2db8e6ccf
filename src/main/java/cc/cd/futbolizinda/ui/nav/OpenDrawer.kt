/*
 * Suspending wrapper around DrawerState.open(); it returns once the drawer's open call completes.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.material3.DrawerState

private suspend fun openDrawer(drawerState: DrawerState) = drawerState.open()
