/*
 * Suspending wrapper around DrawerState.close(); it returns once the drawer's close call
 * completes.
 */
package cc.cd.futbolizinda.ui.nav

import androidx.compose.material3.DrawerState

private suspend fun closeDrawer(drawerState: DrawerState) = drawerState.close()
