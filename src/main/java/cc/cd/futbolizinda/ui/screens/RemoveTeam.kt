/*
 * Passes a favourite team's id and the given context to PushManager.removeTeam.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Context

import cc.cd.futbolizinda.data.FavTeam
import cc.cd.futbolizinda.push.PushManager

internal suspend fun removeTeam(context: Context, team: FavTeam) {
    PushManager.removeTeam(context, team.id)
}
