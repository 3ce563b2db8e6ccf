/*
 * Response wrapper in which a missing ok decodes as true and a missing manager decodes as null.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ManagerResponse(
    val ok: Boolean = true,
    val manager: ManagerDetail? = null,
)
