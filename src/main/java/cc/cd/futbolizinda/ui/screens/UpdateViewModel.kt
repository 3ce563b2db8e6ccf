/*
 * Checks the server for a newer app build, downloads it and hands the APK to the system installer.
 * check() asks the repository for the latest version and publishes it in available; attach() and
 * restoreDownloaded() reuse an APK already in the updates folder. startDownload() first tries a
 * patch applied to the installed APK, falls back to the full APK, checks the SHA-256 and then
 * calls install(). phase, read by the UI, carries progress, readiness and errors; while it is
 * Downloading, the methods that clean up or restore files do nothing. install() may send the user
 * to the unknown-sources settings, and onResume() finishes the install once that permission is
 * granted.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.cd.futbolizinda.BuildConfig
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.FzPatch
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.dto.AppVersionResponse
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Автообновление: мониторинг новой версии, загрузка и установка APK.
 */
class UpdateViewModel(
    private val repo: FootballRepository,
    private val tokenStore: TokenStore
) : ViewModel() {

    /**
     * Holds the server response only when it is newer than this build and has an APK URL;
     * otherwise it is null.
     */
    private val _available = MutableStateFlow<AppVersionResponse?>(null)
    val available = _available.asStateFlow()

    private val _phase = MutableStateFlow<UpdatePhase>(UpdatePhase.Idle)
    val phase = _phase.asStateFlow()

    /**
     * Set only by dismiss(); nothing shown here resets it.
     */
    private val _dismissed = MutableStateFlow(false)
    val dismissed = _dismissed.asStateFlow()

    /**
     * Stays null until attach(), and until then restoreDownloaded() and cleanupUpdates() return at
     * once.
     */
    private var appContext: Context? = null
    private var downloadJob: Job? = null
    /**
     * Time of the last check that passed the cooldown, in milliseconds.
     */
    private var lastCheck = 0L

    /** SHA-256-и файли APK-и ҷорӣ (барои бунёд кардани патч). */
    private var selfSha: String? = null

    /**
     * The read timeout applies to each read, not to the whole transfer, so a slow but steady
     * download is not cut off.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * This runs before attach(), so selfSha is still null and restoreDownloaded() returns early;
     * attach() runs a second forced check later.
     */
    init {
        check(force = true)
    }

    /** Context-ро нигоҳ медорем ва APK-и пештар боргиришударо месанҷем. */
    fun attach(context: Context) {
        // Only the first call does anything, so onResume() can call attach() on every resume.
        if (appContext != null) return
        appContext = context.applicationContext
        // агар версияи нав аллакай маълум бошад — APK-и боргиришударо месанҷем
        _available.value?.let { restoreDownloaded(it) }

        // SHA-ро ҳисоб мекунем, то сервер базаи дурусти патчро пайдо кунад
        viewModelScope.launch {
            // Hashing the installed APK happens off the main thread; if it fails, selfSha stays
            // null and no second check is made.
            selfSha = withContext(Dispatchers.IO) {
                try { FzPatch.sha256(File(context.applicationContext.applicationInfo.sourceDir)) }
                catch (e: Exception) { null }
            }
            if (selfSha != null) check(force = true) // бо SHA санҷ кун — шояд патч ҳоло дастрас бошад
        }
    }

    /** Санҷиши версияи нав; cooldown 1 дақ (агар force набошад). */
    fun check(force: Boolean = false) {
        val now = System.currentTimeMillis()
        // Example: a check at 10,000 ms followed by a non-forced call at 50,000 ms gives 40,000 <
        // 60,000, so the second call returns. Forced calls skip this gate.
        if (!force && now - lastCheck < 60_000) return
        lastCheck = now
        viewModelScope.launch {
            // Failed results are ignored here: available and phase keep their old values.
            val r = repo.appVersion(selfSha)      // SHA-и APK-и ҷорӣ бо дархост фиристода мешавад
            if (r is ApiResult.Success) {
                val v = r.data
                // BuildConfig.VERSION_CODE — versionCode-и ҳамин сохт
                val newer = v.versionCode > BuildConfig.VERSION_CODE && v.apkUrl.isNotBlank()
                _available.value = if (newer) v else null
                if (newer) {
                    restoreDownloaded(v)  // APK-и пештар боргирӣшуда ҳоло дастрас
                } else {
                    cleanupUpdates(null)  // навсозӣ нест — APK-ҳои кӯҳнаро тоза мекунем
                }
            }
        }
    }

    fun dismiss() { _dismissed.value = true }

    /**
     * Агар APK-и версияи додашуда пештар боргирӣ шуда бошад (ба шарти ҳаҷм мувофиқ) —
     * Ready мекунад, то бори дигар боргирӣ лозим набошад.
     */
    private fun restoreDownloaded(info: AppVersionResponse) {
        val ctx = appContext ?: return
        // The folder belongs to the running download, so it is neither judged nor deleted here.
        if (_phase.value is UpdatePhase.Downloading) return
        val file = apkFile(ctx, info.versionCode)
        // An apkSize of zero or less counts as unknown, and then any non-empty file is accepted.
        val ok = file.exists()
            && file.length() > 0
            && (info.apkSize <= 0 || file.length() == info.apkSize)
        if (ok) {
            _phase.value = UpdatePhase.Ready(file)
            cleanupUpdates(file)
        } else {
            // A partial or wrong-sized file is removed, and a Ready state that pointed at it is
            // reset to Idle.
            if (file.exists()) file.delete()
            if (_phase.value is UpdatePhase.Ready) _phase.value = UpdatePhase.Idle
            cleanupUpdates(null)
        }
    }

    /**
     * Файлҳои папкаи навсозиро ба ҷуз keep нест мекунад.
     */
    private fun cleanupUpdates(keep: File?) {
        val ctx = appContext ?: return
        if (_phase.value is UpdatePhase.Downloading) return
        // listFiles() returns null when the folder does not exist, and then nothing is deleted.
        updatesDir(ctx).listFiles()?.forEach { f ->
            if (keep == null || f.absolutePath != keep.absolutePath) f.delete()
        }
    }

    fun startDownload(context: Context) {
        // Does nothing if no newer version is known or a download is already running.
        val info = _available.value ?: return
        if (_phase.value is UpdatePhase.Downloading) return
        val app = context.applicationContext
        downloadJob = viewModelScope.launch {
            try {
                // A patch is tried only when it can be checked: it needs a URL, a positive size
                // and the expected APK hash.
                val usePatch = !info.patchUrl.isNullOrBlank() &&
                    info.patchSize > 0 && !info.apkSha256.isNullOrBlank()
                // The starting total is the size of whichever file is tried first.
                _phase.value = UpdatePhase.Downloading(0, if (usePatch) info.patchSize else info.apkSize)

                val target = withContext(Dispatchers.IO) {
                    val dir = updatesDir(app).also { it.mkdirs() }
                    // Empties the folder, including any APK finished earlier for this version.
                    dir.listFiles()?.forEach { it.delete() } // файлҳои кӯҳнаро тоза мекунем
                    val finalFile = apkFile(app, info.versionCode)

                    // 1) Пеш аз ҳама — патч кӯшиш мешавад (агар дастрас бошад)
                    if (usePatch && tryPatch(app, info, dir, finalFile)) {
                        return@withContext finalFile
                    }

                    // 2) Агар патч нашуд — APK-и пурра
                    val part = File(dir, finalFile.name + ".part")
                    client.newCall(Request.Builder().url(info.apkUrl).build()).execute().use { resp ->
                        if (!resp.isSuccessful) throw IOException("хато (HTTP ${resp.code})")
                        val body = resp.body ?: throw IOException("Файл холӣ аст")
                        // contentLength() is -1 when the server sends no length; the size from the
                        // version response is used then.
                        val total = body.contentLength().takeIf { it > 0 } ?: info.apkSize
                        var downloaded = 0L
                        var lastReport = 0L
                        body.byteStream().use { input ->
                            java.io.FileOutputStream(part).use { output ->
                                val buf = ByteArray(65_536)
                                while (true) {
                                    // Checks for cancellation between chunks, so cancelling the
                                    // scope stops the transfer.
                                    ensureActive()
                                    val n = input.read(buf)
                                    if (n < 0) break
                                    output.write(buf, 0, n)
                                    downloaded += n
                                    // Progress is published about every 128 KiB: after two full
                                    // 65,536-byte reads (131,072 bytes), again at 262,144, and
                                    // once more at the end.
                                    if (downloaded - lastReport >= 131_072) {
                                        lastReport = downloaded
                                        _phase.value = UpdatePhase.Downloading(downloaded, total)
                                    }
                                }
                                _phase.value = UpdatePhase.Downloading(downloaded, total)
                            }
                        }
                    }
                    // When no hash is given, the full download is accepted without a check.
                    val expectedSha = info.apkSha256
                    if (!expectedSha.isNullOrBlank() &&
                        !FzPatch.sha256(part).equals(expectedSha, ignoreCase = true)) {
                        part.delete()
                        throw IOException("SHA мувофиқ нест")
                    }
                    // The final name appears only after the hash passes, which is what
                    // restoreDownloaded() looks for.
                    if (!part.renameTo(finalFile)) throw IOException("Файл захира нашуд")
                    finalFile
                }
                _phase.value = UpdatePhase.Ready(target)
                install(app, target)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine really stops instead of showing
                // Failed.
                throw e
            } catch (e: Exception) {
                // Network and file errors get a hint to check the connection; other errors show
                // their own message.
                _phase.value = UpdatePhase.Failed(
                    if (e is IOException) {
                        "${e.message ?: "Пайваст қатъ шуд"}. Интернетро санҷед ва аз нав кӯшиш кунед."
                    } else e.message ?: "Хатои номаълум"
                )
            }
        }
    }

    /**
     * Патчро мезанад. Ба true мегардонад, ки файли APK-и нав дар finalFile тайёр аст
     * (SHA мувофиқ шуд); ба false — мисли «патч нест»/хато — занҷирро давом
     * дод ба дархости APK-и кул.
     */
    private fun tryPatch(ctx: Context, info: AppVersionResponse, dir: File, finalFile: File): Boolean {
        val patchFile = File(dir, "update.fzp")
        val out = File(dir, finalFile.name + ".part")
        return try {
            // Only called when startDownload() has found patchUrl non-blank.
            client.newCall(Request.Builder().url(info.patchUrl!!).build()).execute().use { resp ->
                if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
                val body = resp.body ?: throw IOException("холӣ")
                body.byteStream().use { input ->
                    java.io.FileOutputStream(patchFile).use { output ->
                        val buf = ByteArray(65_536); var done = 0L; var lastReport = 0L
                        while (true) {
                            val n = input.read(buf); if (n < 0) break
                            output.write(buf, 0, n); done += n
                            if (done - lastReport >= 65_536) {
                                lastReport = done
                                _phase.value = UpdatePhase.Downloading(done, info.patchSize)
                            }
                        }
                        _phase.value = UpdatePhase.Downloading(done, info.patchSize)
                    }
                }
            }
            // Builds the new APK into out from the installed APK and the downloaded patch.
            FzPatch.apply(File(ctx.applicationInfo.sourceDir), patchFile, out, null)
            // The result is true only if the rebuilt file matches the expected hash and the rename
            // succeeds.
            if (FzPatch.sha256(out).equals(info.apkSha256, ignoreCase = true)) {
                out.renameTo(finalFile)
            } else throw IOException("SHA мувофиқ нест")
        } catch (e: Exception) {
            // Any failure, including a hash mismatch, deletes the partial output and returns
            // false, so the caller downloads the full APK.
            out.delete(); false
        } finally {
            // The patch file is deleted whether the patch worked or not.
            patchFile.delete()
        }
    }

    /** Ба воситаи мизбони FileProvider APK-ро ба насбкунанда медиҳем. */
    fun install(context: Context, file: File) {
        val app = context.applicationContext

        // Android 8+: рухсати «насби нашноя» лозим
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !app.packageManager.canRequestPackageInstalls()) {
            // Remembers that onResume() should start the install once the user comes back from
            // settings.
            installAfterPermission = true
            try {
                app.startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:${app.packageName}")
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (e: Exception) { /* нодида мегирем */ }
            return
        }
        try {
            // The authority must match the FileProvider declared in the manifest, or getUriForFile
            // throws and phase becomes Failed.
            val uri = FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", file)
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            app.startActivity(intent)
        } catch (e: Exception) {
            _phase.value = UpdatePhase.Failed("Насбкунанда кушода нашуд: ${e.message.orEmpty()}")
        }
    }

    /**
     * Set when install() sends the user to settings; cleared only when onResume() starts the
     * install.
     */
    private var installAfterPermission = false

    /** Корбар баргашт — агар ӯ иҷозати насбро фаъол карда бошад, худкор насб мекунем. */
    fun onResume(context: Context) {
        attach(context)
        val ready = _phase.value
        // If the permission is still missing, the method returns and the flag stays set, so a
        // later resume tries again.
        if (ready is UpdatePhase.Ready && installAfterPermission) {
            val app = context.applicationContext
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !app.packageManager.canRequestPackageInstalls()) return
            installAfterPermission = false
            install(app, ready.file)
        } else if (_phase.value !is UpdatePhase.Downloading) {
            // Not forced, so the one-minute cooldown applies.
            check() // санҷиш пас аз баргаштан
        }
    }

    /**
     * Idle is set first so any earlier Failed state is cleared before startDownload() publishes
     * Downloading.
     */
    fun retry(context: Context) { _phase.value = UpdatePhase.Idle; startDownload(context) }
}
