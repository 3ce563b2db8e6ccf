/*
 * Serializable account response; every field has a default, so JSON missing any key still decodes.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class AccountResponse(
  val ok: Boolean = true,
  val account: AccountInfo = AccountInfo(),
  val masked: String? = null,
  val user: UserDto? = null,
  val deleted: Boolean = false,
)
