/*
 * Compose UriHandler that sends every opened link to PushRouter.openUrl, using the Context
 * captured at construction.
 */
package cc.cd.futbolizinda.ui.nav

import android.content.Context

import androidx.compose.ui.platform.UriHandler

import cc.cd.futbolizinda.push.PushRouter

// Linkleri PushRouter üzerinden aç
internal class PushUriHandler(private val ctx: Context) : UriHandler {
    /**
     * The uri string is passed on as is, with no parsing here.
     */
    override fun openUri(uri: String) {
        PushRouter.openUrl(ctx, uri)
    }
}
