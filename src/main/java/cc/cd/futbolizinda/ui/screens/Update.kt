/*
 * Compose UI for in-app updates: a full-screen mandatory screen, a dismissable dialog and a small
 * banner all render the phase flow of one UpdateViewModel, and a separate prompt asks for the
 * per-app permission to install packages. UpdateLifecycleHook has to be in the composition so the
 * view model is attached to a Context and called on every resume. The update screens collect
 * vm.phase and send button taps to startDownload, install, retry or dismiss, depending on whether
 * the phase is Idle, Downloading, Ready or Failed. The permission prompt keeps its own state
 * instead: an "allowed" flag that is checked again on each resume, and a snooze deadline stored in
 * SharedPreferences.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.InstallMobile
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import cc.cd.futbolizinda.BuildConfig
import cc.cd.futbolizinda.network.dto.AppVersionResponse
import cc.cd.futbolizinda.ui.components.AppLogo
import cc.cd.futbolizinda.ui.theme.BorderLight
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.BrandSecondary
import cc.cd.futbolizinda.ui.theme.CardLight
import cc.cd.futbolizinda.ui.theme.DangerRed
import cc.cd.futbolizinda.ui.theme.FinishedGreen
import cc.cd.futbolizinda.ui.theme.Highlight
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.PrimaryLight
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextLight
import java.io.File

/**
 * Resolves to an "updates" folder inside the app's private filesDir. Building the File object does
 * not create the directory on disk.
 */
internal fun updatesDir(ctx: Context): File = File(ctx.filesDir, "updates")

/**
 * Names the package file after the version code, so different versions never share a path. For
 * example, versionCode 42 gives filesDir/updates/futboli-zinda-42.apk.
 */
internal fun apkFile(ctx: Context, versionCode: Int): File =
    File(updatesDir(ctx), "futboli-zinda-$versionCode.apk")

// ===================================================================================
//  Permit checks / Intent helpers
// ===================================================================================

/** Check if we can install APKs (Android 8.0+ API Gate). */
fun canInstallApks(ctx: Context): Boolean =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // From API 26 (O), installing from unknown sources is a per-app grant, and this asks the
        // package manager whether this app holds it. Below API 26 there is no per-app grant to
        // query, so the function returns true.
        ctx.packageManager.canRequestPackageInstalls()
    } else true

/** Open the system screen for manual unknown app sources access. */
fun openInstallPermissionSettings(ctx: Context) {
    // The per-app settings screen for unknown sources does not exist before API 26, so the call
    // does nothing there.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

    try {
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
            // The "package:" URI points the settings screen at this app's own entry instead of the
            // full list of apps.
            data = Uri.parse("package:${ctx.packageName}")
            // NEW_TASK is required when startActivity is called from a Context that is not an
            // Activity. Without it, such callers would throw instead of opening the screen.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // If startActivity throws, for example because no activity handles the intent, the empty
        // catch swallows the exception and nothing opens.
        ctx.startActivity(intent)
    } catch (_: Exception) {}
}

/** Conversion of bytes count into megabytes. */
private fun mb(bytes: Long): String = "%.1f".format(bytes / (1024.0 * 1024.0))

// ===================================================================================
//  Initiators
// ===================================================================================

@Composable
fun UpdateLifecycleHook(vm: UpdateViewModel) {
    // The Context is captured once per effect run. The later onResume calls reuse this same
    // Context.
    val ctx = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner: if the owner changes, the old observer is removed and attach
    // runs again with the new one.
    DisposableEffect(lifecycleOwner) {
        // attach runs before the observer is registered, so the view model already holds a Context
        // when the first onResume arrives.
        vm.attach(ctx)
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                vm.onResume(ctx)
            }
        }
        // A newly added observer receives the events up to the lifecycle's current state. If the
        // host is already resumed, onResume therefore fires right after attach.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose keeps the lifecycle from holding a reference to this
        // composable's lambda and to the view model.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}

// ===================================================================================
//  Mandatory Blocking Screen
// ===================================================================================

@Composable
fun ForcedUpdateScreen(vm: UpdateViewModel, info: AppVersionResponse) {
    // The layout fills the screen and is padded away from the system bars. The content sits
    // centred over a vertical gradient of the brand colours.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(BrandGreen, BrandSecondary, Color(0xFF0E1310))
                )
            )
            .systemBarsPadding(),
        contentAlignment = Alignment.Center
    ) {
        // verticalScroll lets the logo, title and card stay reachable on short screens or with
        // large font sizes.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AppLogo(size = 96, radius = 48)
            Spacer(Modifier.height(14.dp))
            Text("Футболи Зинда",
                fontSize = 24.sp, fontWeight = FontWeight.ExtraBold,
                color = Color.White)
            Spacer(Modifier.height(20.dp))

            // Passing null for onLater makes the card show its mandatory subtitle and hide the
            // "later" button. On this screen the card is the only way forward.
            UpdateCard(vm, info, onLater = null)
        }
    }
}

// ===================================================================================
//  Optional Updates Dialog
// ===================================================================================

@Composable
fun OptionalUpdateDialog(vm: UpdateViewModel, info: AppVersionResponse) {
    // The phase is collected here and again inside UpdateCard. This copy only decides whether a
    // dismiss request is allowed.
    val phase by vm.phase.collectAsState()
    val isDownloading = phase is UpdatePhase.Downloading
    // usePlatformDefaultWidth = false lets the card span the full width, minus the 20dp padding,
    // instead of the platform's narrower dialog width.
    Dialog(
        onDismissRequest = { if (!isDownloading) vm.dismiss() },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Box(modifier = Modifier.padding(20.dp)) {
            // The trailing lambda becomes onLater. The card's "later" button and a dismiss outside
            // downloading both end up in vm.dismiss.
            UpdateCard(vm, info) { vm.dismiss() }
        }
    }
}

// ===================================================================================
//  Versions Preview Card
// ===================================================================================

@Composable
private fun UpdateCard(
    model: UpdateViewModel,
    response: AppVersionResponse,
    onLater: (() -> Unit)?
) {
    // The Context is taken from the composition and handed to every view-model action below.
    val ctx = LocalContext.current
    // Collected as delegated state, so every phase change recomposes the card and picks the
    // matching branch of the when at the bottom.
    val phase by model.phase.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(CardLight)
            .padding(22.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape)
                .background(Highlight),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Default.SystemUpdate, null,
                modifier = Modifier.size(34.dp),
                tint = PrimaryGreen)
        }
        Spacer(Modifier.height(12.dp))
        Text(
            text = "Версияи нав дастрас аст!",
            fontSize = 19.sp, fontWeight = FontWeight.ExtraBold,
            color = TextDark,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(6.dp))
        // A null onLater marks the forced flow and selects the first subtitle. A non-null onLater
        // selects the second, for an optional update.
        Text(
            text = if (onLater == null)
                "Барои идомаи истифода версияи навро насб кунед."
            else "Барои беҳтар кор кардани барнома версияи навро насб кунед.",
            fontSize = 13.sp,
            color = TextLight,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(14.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            VersionChip(BuildConfig.VERSION_NAME, light = true)
            Text("  →  ", color = TextLight, fontWeight = FontWeight.Bold)
            // When versionName is blank, the chip shows the version code instead. For example,
            // versionCode 42 appears as "#42".
            VersionChip(
                text = response.versionName.ifBlank { "#${response.versionCode}" },
                light = false
            )
        }

        // The patch size is shown only if a patch URL is present and its size is positive.
        // Otherwise the full APK size is shown, and if that is also 0 there is no size line at
        // all.
        if (response.patchSize > 0 && !response.patchUrl.isNullOrBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(
                "Ҳаҷми боргирӣ: ${mb(response.patchSize)} МБ (танҳо қисмҳои нав)",
                fontSize = 12.sp, color = TextLight
            )
        } else if (response.apkSize > 0) {
            Spacer(Modifier.height(6.dp))
            Text(
                "Андоза: ${mb(response.apkSize)} МБ",
                fontSize = 12.sp, color = TextLight
            )
        }

        // The "what's new" box is left out entirely for a blank changelog, so no empty panel
        // appears.
        if (response.changelog.isNotBlank()) {
            Spacer(Modifier.height(14.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Highlight)
                    .padding(12.dp)
            ) {
                Text("Чӣ нав аст:", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = TextDark)
                Spacer(Modifier.height(4.dp))
                Text(
                    text = response.changelog,
                    fontSize = 13.sp,
                    color = TextDark,
                    lineHeight = 19.sp
                )
            }
        }

        Spacer(Modifier.height(18.dp))

        // Binding the phase to a local val is what lets smart casts reach total, read, file and
        // message. A property delegated with "by" cannot be smart-cast directly.
        when (val current = phase) {
            is UpdatePhase.Idle -> {
                Button(
                    onClick = { model.startDownload(ctx) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = BrandGreen, contentColor = Color.White
                    )
                ) { Text("Борғирӣ → намоиш") }
            }
            is UpdatePhase.Downloading -> {
                // Progress is read/total, clamped to 0..1 in case read overshoots total. For
                // example, 3 MiB read of 12 MiB gives 0.25. An unknown total (0 or less) leaves
                // the bar at 0.
                val progress = if (current.total > 0)
                    (current.read.toFloat() / current.total).coerceIn(0f, 1f)
                else 0f
                // Truncated to an integer: 0.999 shows 99%, and only a full 1.0 reaches 100%.
                val pct = (progress * 100).toInt()

                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.fillMaxWidth().height(12.dp).clip(RoundedCornerShape(6.dp)),
                    color = PrimaryLight,
                    trackColor = BorderLight
                )
                Spacer(Modifier.height(10.dp))

                // With an unknown total, only the bytes read are shown. For example, 3,145,728 of
                // 12,582,912 bytes shows "3.0 / 12.0 МБ" beside "25%", while a total of 0 shows
                // "3.0 МБ" beside "...".
                val statusText = if (current.total > 0)
                    "${mb(current.read)} / ${mb(current.total)} МБ"
                else "${mb(current.read)} МБ"

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        statusText,
                        modifier = Modifier.weight(1f),
                        fontSize = 13.sp,
                        color = TextDark,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        if (current.total > 0) "$pct%" else "...",
                        fontSize = 15.sp,
                        fontWeight = FontWeight.ExtraBold,
                        color = PrimaryGreen
                    )
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "Зеркашӣ идома дорад — барномаро напӯшед",
                    fontSize = 11.sp,
                    color = TextLight
                )
            }
            is UpdatePhase.Ready -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.CheckCircle, null, tint = FinishedGreen)
                    Spacer(Modifier.width(6.dp))
                    Text("Зеркашӣ тамом шуд",
                        color = TextDark, fontWeight = FontWeight.SemiBold)
                }
                Spacer(Modifier.height(12.dp))
                // Installs the file carried by this Ready phase, so the button always acts on the
                // file the download produced.
                Button(
                    onClick = { model.install(ctx, current.file) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = BrandGreen, contentColor = Color.White
                    )
                ) { Text("Иҷозат ва насб") }
                Spacer(Modifier.height(6.dp))
                Text(
                    text = "Агар Android иҷозат пурсад — «Иҷозат аз ин манбаъ»-ро фаъол кунед ва баргардед.",
                    fontSize = 11.sp,
                    color = TextLight,
                    textAlign = TextAlign.Center
                )
            }
            is UpdatePhase.Failed -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.ErrorOutline, null, tint = DangerRed)
                    Spacer(Modifier.width(6.dp))
                    Text(current.message, fontSize = 12.sp, color = DangerRed)
                }
                Spacer(Modifier.height(12.dp))
                // retry receives the same Context as startDownload. What it restarts is up to the
                // view model.
                Button(
                    onClick = { model.retry(ctx) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = BrandGreen, contentColor = Color.White
                    )
                ) { Text("Кӯшиши такрорӣ") }
            }
        }

        // The "later" button appears only in the optional flow, and it is hidden during a
        // download. This matches the dialog refusing to dismiss while downloading.
        if (onLater != null && phase !is UpdatePhase.Downloading) {
            Spacer(Modifier.height(6.dp))
            TextButton(onClick = onLater) {
                Text("Баъд", color = TextLight)
            }
        }
    }
}

/**
 * "light" chooses between a pale chip with dark text and a brand-green chip with white text.
 */
@Composable
private fun VersionChip(text: String, light: Boolean) {
    val bg = if (light) BorderLight else BrandGreen
    val fg = if (light) TextDark else Color.White
    Box(modifier = Modifier
        .clip(RoundedCornerShape(10.dp))
        .background(bg)
        .padding(horizontal = 12.dp, vertical = 5.dp)) {
        Text(text, color = fg, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

// ===================================================================================
//  Runtime Installation Permit Pop-up (Prompt banner)
// ===================================================================================

private const val PREFS = "fz_update_prefs"
/**
 * Stores the wall-clock time in milliseconds until which the permission prompt stays hidden.
 */
private const val KEY_SNOOZE_UNTIL = "install_perm_snooze_until"

@Composable
fun InstallPermissionPrompt() {
    // Before API 26 there is no per-app grant to request, so nothing is composed. The SDK level
    // never changes at runtime, so returning before the remember calls is stable.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val ctx = LocalContext.current
    // Remembered so the SharedPreferences lookup does not repeat on every recomposition.
    val prefs = remember { ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE) }

    // Seeded once from the package manager. After that it changes only through the resume observer
    // below.
    val allowed = remember { mutableStateOf(canInstallApks(ctx)) }
    // A missing key reads as 0. Any real current time is later than 0, so the prompt is not
    // snoozed.
    val snoozedUntil = remember { mutableStateOf(prefs.getLong(KEY_SNOOZE_UNTIL, 0L)) }

    // Re-check flag upon returning from Android settings activities
    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer is registered before the early returns, so it keeps running while the prompt is
    // hidden. Granting the permission in settings and coming back flips "allowed" and removes the
    // dialog.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                allowed.value = canInstallApks(ctx)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Once the grant is present, nothing is drawn. If the grant is later revoked, the next resume
    // shows the prompt again.
    if (allowed.value) return
    // The clock is read only when this function recomposes, so an expired snooze takes effect at
    // the next recomposition.
    if (System.currentTimeMillis() < snoozedUntil.value) return

    fun later() {
        // 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which is three days.
        val threeDaysMs = 3L * 24L * 60L * 60L * 1000L
        val endValue = System.currentTimeMillis() + threeDaysMs
        // The deadline is persisted so the snooze survives a process restart. apply() writes
        // asynchronously, which is enough because the in-memory state is updated on the next line.
        prefs.edit().putLong(KEY_SNOOZE_UNTIL, endValue).apply()
        // Updating the state recomposes this function, and the snooze check then hides the dialog
        // at once.
        snoozedUntil.value = endValue
    }

    // Dismissing with back or an outside tap snoozes for three days, exactly like the "not today"
    // button.
    Dialog(
        onDismissRequest = { later() },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Column(
            modifier = Modifier
                .padding(20.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(CardLight)
                .padding(22.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(Highlight),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Default.InstallMobile, null,
                    modifier = Modifier.size(34.dp),
                    tint = PrimaryGreen)
            }
            Spacer(Modifier.height(12.dp))
            Text("Иҷозат барои навсозӣ",
                fontSize = 18.sp, fontWeight = FontWeight.ExtraBold,
                color = TextDark, textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            Text(
                text = "Барои он ки версияҳои нави «Футболи Зинда» бо як тугма насб шаванд, ба барнома иҷозати «Насб аз ин манбаъ»-ро диҳед.",
                fontSize = 13.sp,
                color = TextLight,
                lineHeight = 19.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(12.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Highlight)
                    .padding(12.dp)
            ) {
                Text("1. «Фаъол кардан»-ро пахш кунед", fontSize = 13.sp, color = TextDark)
                Text("2. «Иҷозат аз ин манбаъ»-ро фаъол кунед", fontSize = 13.sp, color = TextDark)
                Text("3. Ба барнома баргардед (тугмаи «Бозгашт»)", fontSize = 13.sp, color = TextDark)
            }
            Spacer(Modifier.height(16.dp))
            // Opening settings does not snooze. The dialog stays up until a resume finds the grant
            // present.
            Button(
                onClick = { openInstallPermissionSettings(ctx) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = BrandGreen, contentColor = Color.White
                )
            ) { Text("Файъол кардан") }
            // Gives the same three-day snooze as dismissing the dialog.
            TextButton(onClick = { later() }) {
                Text("Имрӯз не", color = TextLight)
            }
        }
    }
}

// ===================================================================================
//  Small Background Install Card / Banner
// ===================================================================================

@Composable
fun ReadyToInstallBanner(
    vm: UpdateViewModel,
    info: AppVersionResponse,
    modifier: Modifier = Modifier
) {
    val ctx = LocalContext.current
    val phase by vm.phase.collectAsState()
    // Anything other than a Ready phase returns early and draws nothing. The cast also gives the
    // file path used by the install button.
    val ready = phase as? UpdatePhase.Ready ?: return

    // The caller's modifier comes first, so outer placement applies before this banner's own
    // padding, clipping and gradient.
    Row(
        modifier = modifier
            .padding(horizontal = 12.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Brush.linearGradient(listOf(BrandGreen, BrandSecondary)))
            .padding(start = 14.dp, top = 10.dp, end = 8.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.SystemUpdate, null, tint = Color.White)
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            // A blank versionName falls back to a generic word instead of leaving a gap in the
            // sentence.
            val label = info.versionName.ifBlank { "нав" }
            Text(
                "Версияи $label тайёр аст",
                fontSize = 13.sp, fontWeight = FontWeight.Bold, color = Color.White
            )
            Text(
                "Зеркашӣ шудааст — танҳо насб монд",
                fontSize = 11.sp, color = Color.White.copy(alpha = 0.85f)
            )
        }
        // The banner calls the same install action as the card's Ready state, with the same file.
        Button(
            onClick = { vm.install(ctx, ready.file) },
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.White, contentColor = BrandGreen
            ),
            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp)
        ) { Text("Насб") }
    }
}
