// The stand-in's app update: app_version.php answers data/app_version.json, and update_file.php
// serves the update files that json names from the data folder. Instead of apk_url/apk_size the
// json may name "apk_file" (an APK in the data folder: fills apk_url, apk_size, apk_sha256) and
// "patch_file" (an FZP1 patch: fills patch_url, patch_size), measured when asked. Values the json
// gives itself (non-blank, non-zero) are kept. With "patch_base_sha256" or "patch_base_file" (the
// APK the patch applies to) the patch is offered only to a client whose ?sha= matches that base;
// without them it is offered to every client.
package cc.cd.futbolizinda.stubs

import java.io.File
import java.net.URLEncoder
import java.security.MessageDigest
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Keys of data/app_version.json that configure the stand-in and are left out of answers. */
private val UPDATE_CONFIG_KEYS = setOf("apk_file", "patch_file", "patch_base_sha256", "patch_base_file")

/** A plain file name: no folders, no leading dot. */
private val UPDATE_FILE_NAME = Regex("[A-Za-z0-9_-][A-Za-z0-9._-]*")

internal class UpdateFiles(private val stub: StubServer) {

    // AppVersionResponse: data/app_version.json with the named files' URLs, sizes and SHA-256.
    fun version(req: StubRequest): JsonElement {
        req.allow("GET")
        val data = stub.dataObject("app_version")
        val out = LinkedHashMap<String, JsonElement>()
        out["ok"] = JsonPrimitive(true)
        out += data.filterKeys { it !in UPDATE_CONFIG_KEYS }
        // Fills a field the json left absent, blank or 0.
        fun fill(key: String, value: Any) {
            val given = out[key] as? JsonPrimitive
            if (given == null || given is JsonNull || given.content.isBlank() || given.content == "0") {
                out[key] = if (value is Long) JsonPrimitive(value) else JsonPrimitive(value.toString())
            }
        }
        data.str("apk_file")?.let { name ->
            val f = file(name)
            fill("apk_url", url(req, name))
            fill("apk_size", f.length())
            fill("apk_sha256", sha256(f))
        }
        data.str("patch_file")?.let { name ->
            val base = data.str("patch_base_sha256") ?: data.str("patch_base_file")?.let { sha256(file(it)) }
            if (base == null || base.equals(req.param("sha")?.trim(), ignoreCase = true)) {
                val f = file(name)
                fill("patch_url", url(req, name))
                fill("patch_size", f.length())
            }
        }
        return JsonObject(out)
    }

    // update_file.php?name=F: the bytes of F, when app_version.json names it as apk_file or patch_file.
    fun serve(req: StubRequest): JsonElement {
        req.allow("GET")
        val name = req.param("name")?.trim() ?: throw StubError(400, "Номи файл лозим аст")
        val data = stub.dataObject("app_version")
        if (name !in listOfNotNull(data.str("apk_file"), data.str("patch_file"))) throw StubError(404, "Файл ёфт нашуд")
        val f = file(name, missing = 404)
        val type = if (name.endsWith(".apk", ignoreCase = true)) "application/vnd.android.package-archive" else "application/octet-stream"
        throw StubBytes(type, f.readBytes())
    }

    /** The data folder's plain file NAME; a bad name or no such file is [missing] (500: broken config). */
    private fun file(name: String, missing: Int = 500): File {
        val dir = stub.dataDir.canonicalFile
        val f = File(dir, name).canonicalFile
        if (!UPDATE_FILE_NAME.matches(name) || f.parentFile != dir || !f.isFile) {
            throw StubError(missing, if (missing == 500) "app_version.json names $name, not a file of the data folder" else "Файл ёфт нашуд")
        }
        return f
    }

    private fun url(req: StubRequest, name: String) =
        "${req.baseUrl}update_file.php?name=${URLEncoder.encode(name, Charsets.UTF_8)}"

    /** Lowercase hex SHA-256, as FzPatch.sha256 gives it. */
    private fun sha256(f: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        f.inputStream().buffered().use { input ->
            val buf = ByteArray(65_536)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                digest.update(buf, 0, n)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
