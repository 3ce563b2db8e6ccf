/*
 * Sends JPEG bytes as multipart field avatar with filename avatar.jpg through the API and returns
 * the response's user, which may be null.
 */
package cc.cd.futbolizinda.data

import cc.cd.futbolizinda.network.dto.UserDto
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

private suspend fun FootballRepository.uploadAvatarBytes(jpegBytes: ByteArray): UserDto? {
    val body = jpegBytes.toRequestBody("image/jpeg".toMediaType())
    val part = MultipartBody.Part.createFormData("avatar", "avatar.jpg", body)
    return api.uploadAvatar(part).user
}
