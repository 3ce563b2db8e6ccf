package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * A body without "ok" decodes as success.
 */
@Serializable
data class FeedbackSendResponse(val ok: Boolean = true)
