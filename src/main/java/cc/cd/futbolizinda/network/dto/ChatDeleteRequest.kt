/*
 * Carries only the integer id for a chat delete request, encodable with kotlinx.serialization.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChatDeleteRequest(val id: Int)
