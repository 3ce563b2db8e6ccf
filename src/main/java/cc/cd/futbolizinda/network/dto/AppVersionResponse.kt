/*
 * Holds the app update check reply decoded by kotlinx.serialization, mapping snake_case JSON keys
 * onto Kotlin properties.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys still decode; a missing force or ok decodes as
 * true, not false.
 */
@Serializable
data class AppVersionResponse(
    val ok: Boolean = true,
    @SerialName("version_code") val versionCode: Int = 0,
    @SerialName("version_name") val versionName: String = "",
    val changelog: String = "",
    val force: Boolean = true,
    @SerialName("apk_url") val apkUrl: String = "",
    @SerialName("apk_size") val apkSize: Long = 0,
    // 增量补丁 URL + 大小（缺省时为 null/0）
    @SerialName("patch_url") val patchUrl: String? = null,
    @SerialName("patch_size") val patchSize: Long = 0,
    @SerialName("apk_sha256") val apkSha256: String? = null,
)
