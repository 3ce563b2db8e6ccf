/*
 * Serializable payload carrying a timezone name, which may be null.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class TimezoneRequest(val timezone: String?)
