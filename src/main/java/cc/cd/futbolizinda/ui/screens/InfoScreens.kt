package cc.cd.futbolizinda.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Newspaper
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.ui.components.AppLogo
import cc.cd.futbolizinda.ui.components.SubTopBar
import cc.cd.futbolizinda.ui.theme.bgLight
import cc.cd.futbolizinda.ui.theme.borderLight
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.brandSecondary
import cc.cd.futbolizinda.ui.theme.cardLight
import cc.cd.futbolizinda.ui.theme.highlight
import cc.cd.futbolizinda.ui.theme.primaryGreen
import cc.cd.futbolizinda.ui.theme.secondaryGreen
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textLight

/**
 * This one string is both the visible link text and the tap target in DeleteAccountSectionContent,
 * so what the user reads always matches what opens.
 */
internal const val DELETE_URL = "https://sports-portal.example/delete_account.php"
/**
 * Only ContactsBlock opens this address, and its visible row text is a separate literal, so a
 * change here needs the same change there to keep label and target matching.
 */
private const val SITE_URL = "https://sports-portal.example/"
// Санаи навсозии «Сиёсати маҳфияти»
internal const val PRIVACY_UPDATED = "09.10.2026"

// ─────────────────────────────────────────────────────────────
// Ёрдамчиёни умумӣ (internal: the section pieces in the other Info files call them)
// ─────────────────────────────────────────────────────────────

@Composable
internal fun InfoHero(
    icon: ImageVector?,
    title: String,
    subtitle: String,
    badge: String?,
    showLogo: Boolean,
) {
    // Clip comes before background so the gradient takes the rounded corners, and padding comes
    // last so the text sits inside the colored area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Brush.linearGradient(listOf(brandGreen, brandSecondary)))
            .padding(horizontal = 20.dp, vertical = 26.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The logo wins over the icon: with showLogo true the icon is ignored even when non-null,
        // and with neither the title starts at the top with no spacer.
        if (showLogo) {
            AppLogo(size = 76, radius = 20)
            Spacer(Modifier.height(12.dp))
        } else if (icon != null) {
            Icon(icon, null, modifier = Modifier.size(36.dp), tint = Color.White)
            Spacer(Modifier.height(8.dp))
        }
        Text(title, fontSize = 19.sp, fontWeight = FontWeight.ExtraBold,
            color = Color.White, textAlign = TextAlign.Center)
        Spacer(Modifier.height(4.dp))
        Text(subtitle, fontSize = 13.sp, color = Color.White.copy(alpha = 0.92f),
            textAlign = TextAlign.Center)
        // A null badge drops both the pill and its 10dp spacer, so the hero ends directly under
        // the subtitle.
        if (badge != null) {
            Spacer(Modifier.height(10.dp))
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color.White.copy(alpha = 0.18f))
                    .padding(horizontal = 12.dp, vertical = 4.dp),
            ) {
                Text(badge, fontSize = 11.sp, color = Color.White, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

@Composable
internal fun InfoSection(
    title: String?,
    icon: ImageVector?,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The first padding sits outside the clip and background, so it shows as a 14dp gap above each
    // card when sections are stacked, while the final 18dp padding is inside the card.
    Column(
        modifier = Modifier
            .padding(top = 14.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(cardLight)
            .padding(18.dp),
    ) {
        // A null title removes the whole header row, and the icon is only ever drawn as part of
        // that row, so an icon without a title is never shown.
        if (title != null) {
            Row(verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(bottom = 10.dp)) {
                if (icon != null) {
                    Icon(icon, null, modifier = Modifier.size(20.dp), tint = primaryGreen)
                    Spacer(Modifier.width(8.dp))
                }
                Text(title, fontSize = 15.sp, fontWeight = FontWeight.Bold, color = primaryGreen)
            }
        }
        // Content runs in this Column's scope, so whatever the caller emits stacks vertically
        // under the header with the card's 18dp inner padding.
        content()
    }
}

@Composable
internal fun Para(text: String) {
    // The bottom padding separates consecutive paragraphs, so one Para follows another without an
    // extra spacer.
    Text(text, fontSize = 14.sp, color = textDark, lineHeight = 22.sp,
        modifier = Modifier.padding(bottom = 10.dp))
}

@Composable
internal fun Bullet(text: String, bold: String? = null, check: Boolean = false) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 7.dp),
        verticalAlignment = Alignment.Top) {
        // The row aligns to the top, so the small top paddings on the check icon and the dot push
        // the marker down toward the first text line instead of leaving it above it.
        if (check) {
            Icon(Icons.Default.CheckCircle, null, modifier = Modifier.padding(top = 2.dp).size(16.dp),
                tint = secondaryGreen)
        } else {
            Box(modifier = Modifier.padding(top = 7.dp).size(7.dp).clip(CircleShape)
                .background(primaryGreen))
        }
        Spacer(Modifier.width(10.dp))
        Text(
            buildAnnotatedString {
                // With bold set, the bold part comes first, followed by a space: bold "Note" and
                // text "read this" render as "Note read this" with only "Note" in bold.
                if (bold != null) { withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(bold) }; append(" ") }
                append(text)
            },
            fontSize = 13.5.sp, color = textDark, lineHeight = 20.sp,
        )
    }
    // The divider is emitted after the Row, not inside it, so it lands in the caller's column
    // under every bullet, including the last.
    HorizontalDivider(color = borderLight)
}

@Composable
private fun ContactRow(icon: ImageVector, title: String, value: String, onClick: () -> Unit) {
    // clickable is applied before padding, so the tap area covers the full padded row and not only
    // the icon and text.
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onClick() }.padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(38.dp).clip(CircleShape).background(highlight),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null, modifier = Modifier.size(20.dp), tint = primaryGreen) }
        Spacer(Modifier.width(12.dp))
        Column {
            Text(title, fontSize = 12.sp, color = textLight)
            Text(value, fontSize = 14.sp, color = textDark, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * LocalContext is read during composition and captured by the site row's click lambda, which needs
 * it to start the browser.
 */
@Composable
internal fun ContactsBlock(feedbackTitle: String, siteTitle: String, onFeedback: () -> Unit) {
    val context = LocalContext.current
    ContactRow(Icons.Default.Feedback, feedbackTitle, "«Хабар диҳед» — ҷавоб дар огоҳиҳо меояд", onFeedback)
    HorizontalDivider(color = borderLight)
    // If no activity can handle the view intent, startActivity throws, the catch block swallows
    // the exception, and the tap does nothing visible.
    ContactRow(Icons.Default.Language, siteTitle, "sports-portal.example", {
        try { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(SITE_URL))) } catch (_: Exception) {}
    })
}

@Composable
internal fun Footer(appName: String) {
    // The year comes from LocalDate.now() each time this composes, so the line follows the device
    // clock rather than a fixed value.
    Text(
        "© ${java.time.LocalDate.now().year} $appName",
        modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
        fontSize = 11.sp, color = textLight, textAlign = TextAlign.Center,
    )
}

@Composable
internal fun FeatureTile(icon: ImageVector, text: String, modifier: Modifier) {
    // The caller's modifier comes first, so a weight or padding it supplies (AboutFeatureRows)
    // applies outside the tinted tile.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(highlight)
            .padding(horizontal = 8.dp, vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon and label are centered by the Column, and a long label wraps onto more lines
        // inside the tile.
        Icon(icon, null, modifier = Modifier.size(24.dp), tint = primaryGreen)
        Spacer(Modifier.height(6.dp))
        Text(text, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold, color = textDark,
            textAlign = TextAlign.Center, lineHeight = 15.sp)
    }
}

// ─────────────────────────────────────────────────────────────
// ШИНОСОӢ БО БАРНОМА
// ─────────────────────────────────────────────────────────────

@Composable
fun AboutScreen(onBack: () -> Unit, onFeedback: () -> Unit = {}) {
    // The pairs are shown in list order, two tiles per row (AboutFeatureRows). The list is rebuilt
    // on every recomposition.
    val features = listOf(
        Icons.Default.Bolt to "Ҳисоби зиндаи бозиҳо — натиҷаҳо дар ҷараёни вохӯрӣ",
        Icons.Default.CalendarMonth to "Ҷадвали бозиҳо — вохӯриҳо аз рӯи сана ва даври мусобиқа",
        Icons.Default.TableChart to "Ҷадвали мусобиқаҳо — холҳо ва мавқеи ҳар даста",
        Icons.Default.SportsSoccer to "Голзанҳои беҳтарин — бозигарон аз рӯи шумораи голҳо",
        Icons.Default.Groups to "Дастаҳо ва бозигарон — маълумот дар бораи иштирокчиёни мусобиқаҳо",
        Icons.Default.BarChart to "Омори вохӯрӣ — таркиби дастаҳо ва нишондиҳандаҳои бозӣ",
        Icons.Default.Newspaper to "Хабарҳои футбол — рӯйдодҳо ва навигариҳои тоза",
        Icons.Default.PlayCircle to "Видеоҳои футбол — лаҳзаҳои ҷолиб барои тамошо",
        Icons.Default.Tv to "Телевизиони мустақим — тамошои шабакаҳои телевизионӣ",
        Icons.Default.Search to "Ҷустуҷӯ — пайдо кардани даста, бозигар ё лига",
    )
    // The Scaffold's inner padding is applied to the LazyColumn so the first item does not sit
    // under the top bar.
    Scaffold(
        topBar = { SubTopBar("Шиносоӣ бо барнома", onBack, Icons.Default.Info) },
        containerColor = bgLight,
    ) { inner ->
        LazyColumn(
            modifier = Modifier.padding(inner).fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
        ) {
            // item(content = ...) passes a composable value directly as the item's body, the same
            // as a lambda that calls it.
            item(content = AboutHeroItem)
            item { FootballSection() }
            // The features list is the only screen state passed down, and any reorder of its pairs
            // shows up as a reorder of the tiles.
            item { AboutScreenFeaturesItem(features) }
            item(content = AboutLeaguesItem)
            item(content = EaseOfUseItem)
            // AccessWaysContent is passed as InfoSection's content, so it has to be a composable
            // with ColumnScope as its receiver.
            item { InfoSection("Роҳҳои дастрасӣ", Icons.Default.Devices, AccessWaysContent) }
            // onFeedback defaults to an empty lambda, so a caller that leaves it out gets a
            // feedback entry that does nothing when tapped.
            item { AboutFeedbackItem(onFeedback) }
            item { LazyFooterLong() }
        }
    }
}

// ─────────────────────────────────────────────────────────────
// МАҲФИЯТ
// ─────────────────────────────────────────────────────────────

@Composable
fun PrivacyScreen(onBack: () -> Unit, onFeedback: () -> Unit = {}, onDeleteAccount: () -> Unit = {}) {
    // The context is read once here and handed into DeleteAccountItem, which gets it as a plain
    // argument rather than reading it itself.
    val context = LocalContext.current
    Scaffold(
        topBar = { SubTopBar("Махфияти маълумоти шумо", onBack, Icons.Default.Shield) },
        containerColor = bgLight,
    ) { inner ->
        LazyColumn(modifier = Modifier.padding(inner).fillMaxSize(),
            contentPadding = PaddingValues(12.dp)) {
            // The items appear in this order, so the hero and the visibility and retention
            // sections always come before the deletion and feedback entries.
            item(content = PrivacyHeroItem)
            item(content = VisibilityItem)
            item(content = ExternalServicesItem)
            item(content = RetentionItem)
            // The deletion itself is left to onDeleteAccount; the web page opens in a browser.
            item { DeleteAccountItem(onDeleteAccount, context) }
            item { PrivacyFeedbackItem(onFeedback) }
            item { ChildCareSection() }
            item { PolicyChangesSection() }
            // The privacy screen ends with LazyFooterShort, while the about screen ends with
            // LazyFooterLong.
            item { LazyFooterShort() }
        }
    }
}
