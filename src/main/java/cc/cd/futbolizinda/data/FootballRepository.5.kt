package cc.cd.futbolizinda.data

import cc.cd.futbolizinda.network.ApiService
import cc.cd.futbolizinda.network.dto.BlockRequest
import cc.cd.futbolizinda.network.dto.CommentUser
import cc.cd.futbolizinda.network.dto.FavTeamRef
import cc.cd.futbolizinda.network.dto.ProfileUpdateRequest
import cc.cd.futbolizinda.network.dto.PublicUserResponse
import cc.cd.futbolizinda.network.dto.ReportRequest
import cc.cd.futbolizinda.network.dto.ReportResponse
import cc.cd.futbolizinda.network.dto.TeamSearchItem
import cc.cd.futbolizinda.network.dto.UserDto
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

// This file shows one part of the FootballRepository class. This part covers the profile updates,
// the avatar upload, public user lookup, reports, blocking and team search, each sent through the shared call helper.
// Members used here and declared in other parts:
//   private suspend fun <T> call(block: suspend () -> T): ApiResult<T>
//   private suspend fun persistUser(result: ApiResult<UserDto>)
class FootballRepository(
    private val db: AppDatabase,
    private val prefs: Prefs,
    private val api: ApiService,
) {
    // ---- Profil ----
    suspend fun updateProfile(fullName: String?, username: String?): ApiResult<UserDto> {
        val result = call { api.updateProfile(ProfileUpdateRequest(fullName, username)).user }
        persistUser(result)
        return result
    }

    // Tam profil güncelleme: takımı da içerir (boş id = kaldır).
    suspend fun updateProfileFull(
        fullName: String?, username: String?, favTeam: FavTeamRef?,
    ): ApiResult<UserDto> {
        val result = call {
            val body = buildJsonObject {
                // JsonPrimitive(null) becomes JSON null, so full_name and username are always
                // sent, even when null.
                put("full_name", JsonPrimitive(fullName))
                put("username", JsonPrimitive(username))
                // A null favTeam leaves the fav_team key out, so the stored team stays unchanged;
                // a non-null one always sends the key.
                if (favTeam != null) {
                    // A blank id sends an explicit JSON null for fav_team, which clears the team
                    // rather than skipping it.
                    if (favTeam.id.isBlank()) {
                        put("fav_team", JsonNull)
                    } else {
                        put("fav_team", buildJsonObject {
                            put("team_id", JsonPrimitive(favTeam.id))
                            put("team_name", JsonPrimitive(favTeam.name))
                            put("crest", JsonPrimitive(favTeam.crest))
                        })
                    }
                }
            }
            api.updateProfileJson(body).user
        }
        // The result is passed on whether the call succeeded or failed.
        persistUser(result)
        return result
    }

    // ---- Topluluk ----
    suspend fun publicUser(key: String): ApiResult<PublicUserResponse> = call { api.publicUser(key) }
    /**
     * The note is trimmed, so a whitespace-only note is sent as an empty string.
     */
    suspend fun report(type: String, id: Int, reason: String, note: String = ""): ApiResult<ReportResponse> =
        call { api.report(ReportRequest(type, id, reason, note.trim())) }
    suspend fun blockedList(): ApiResult<List<CommentUser>> = call { api.blockedList().items }
    /**
     * The server's updated blocked list comes back after the change.
     */
    suspend fun setBlocked(userId: Int, blocked: Boolean): ApiResult<List<CommentUser>> =
        call { api.block(BlockRequest(userId, if (blocked) "block" else "unblock")).items }

    suspend fun teamSearch(q: String): ApiResult<List<TeamSearchItem>> = call { api.teamSearch(q).items }

    // Profil fotoğrafı JPEG olarak yüklenir.
    suspend fun uploadAvatar(jpegBytes: ByteArray): ApiResult<UserDto> {
        val result = call {
            // The field name is "image" and the file name is always avatar.jpg; the bytes are
            // labelled image/jpeg without any check.
            val part = MultipartBody.Part.createFormData(
                "image", "avatar.jpg",
                jpegBytes.toRequestBody("image/jpeg".toMediaType()),
            )
            api.uploadAvatar(part).user
        }
        persistUser(result)
        return result
    }

}
