/*
 * Looks up a public user: a trimmed key starting with @ queries by username, anything else by
 * integer id, 0 if unparsable.
 */
package cc.cd.futbolizinda.data

import cc.cd.futbolizinda.network.dto.PublicUserResponse

internal suspend fun FootballRepository.lookupPublicUser(key: String): PublicUserResponse {
    val trimmed = key.trim()
    return when {
        trimmed.startsWith("@") -> api.publicUser(username = trimmed.removePrefix("@"))
        else -> api.publicUser(id = trimmed.toIntOrNull() ?: 0)
    }
}
