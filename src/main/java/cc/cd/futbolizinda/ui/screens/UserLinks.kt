/*
 * Builds the Compose pieces that show a user: a name line with an optional team crest and badges,
 * an avatar with a letter fallback, and annotated text in which URLs and @nicks become links.
 * UserNameLine lays out the name and passes its crest size to UserBadges, so the badges match the
 * crest. richText walks the regex matches in order, after an optional caller prefix, and appends
 * the plain gaps and the link spans one after another. appendUserLink adds one clickable name span
 * to a builder that the caller is already filling.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.graphics.Brush
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.cd.futbolizinda.R
import cc.cd.futbolizinda.network.dto.FavTeamRef
import cc.cd.futbolizinda.ui.components.AvatarImage
import cc.cd.futbolizinda.ui.components.CrestImage
import cc.cd.futbolizinda.ui.components.absoluteMediaUrl
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.BrandSecondary
import cc.cd.futbolizinda.ui.theme.textDark

/**
 * Shared colour for URL links, mention links, user links and the verified icon.
 */
val MentionBlue = Color(0xFF1D9BF0)

// Group 1: URL; group 2: @nick (not preceded by a word char, '@' or '/').
private val richRegex = Regex("(https?://\\S+)|(?<![\\w@/])@([A-Za-z][A-Za-z0-9_.]{2,19})")

/** Ник + crest + (админ-бейдж) + (галочка). modifier — внешний модификатор строки; при onClick строка кликабельна. */
@Composable
fun UserNameLine(
    name: String,
    ref: FavTeamRef?,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 13.sp,
    color: Color = textDark,
    crestSize: Int = 15,
    onClick: (() -> Unit)? = null,
    isAdmin: Boolean = false,
    isVerified: Boolean = false,
) {
    // The row is clipped before clickable so the ripple keeps the 6 dp rounded corners; with no
    // onClick, the row gets no click handling.
    Row(
        modifier = modifier
            .then(if (onClick != null) Modifier.clip(RoundedCornerShape(6.dp)).clickable { onClick() } else Modifier),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight with fill = false lets a long name shrink and ellipsize so the crest and badges
        // stay visible, without stretching a short name.
        Text(
            name,
            modifier = Modifier.weight(1f, fill = false),
            color = color,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The crest is shown only when a ref exists and its crest value is not blank.
        if (ref != null && ref.crest.isNotBlank()) {
            Spacer(Modifier.width(4.dp))
            CrestImage(ref.crest, crestSize)
        }
        UserBadges(isAdmin, isVerified, crestSize)
    }
}

/** Админ — логотип приложения, тасдиқланган — иконка Verified. */
@Composable
fun UserBadges(isAdmin: Boolean, isVerified: Boolean, size: Int = 15) {
    if (isAdmin) {
        Spacer(Modifier.width(4.dp))
        // The corner radius is a quarter of the size, but at least 3 dp: size 15 gives 15/4 = 3
        // dp, and size 28 gives 7 dp.
        Image(
            painterResource(R.drawable.logo),
            contentDescription = "Админ",
            modifier = Modifier
                .size(size.dp)
                .clip(RoundedCornerShape((size / 4).coerceAtLeast(3).dp)),
            contentScale = ContentScale.Crop,
        )
    }
    if (isVerified) {
        Spacer(Modifier.width(3.dp))
        // The icon is drawn one dp larger than the logo, so it is 16 dp for the default size of
        // 15.
        Icon(
            Icons.Default.Verified,
            contentDescription = "Тасдиқшуда",
            modifier = Modifier.size((size + 1).dp),
            tint = MentionBlue,
        )
    }
}

/**
 * Matnni bo'laklaydi: https?-havolalar → kliklanadigan URL (tagiga chizilgan); @nik → moviy semibold,
 * bosilganda [onMention]. Nik oxiridagi nuqtalar oddiy matn bo'lib qoladi.
 */
fun richText(
    text: String,
    onMention: (String) -> Unit,
    prefix: (AnnotatedString.Builder.() -> Unit)? = null,
): AnnotatedString = buildAnnotatedString {
    // The prefix is written before any of the text, so its spans come first.
    prefix?.invoke(this)
    // idx marks the first character after the previous match; the plain text from idx up to the
    // next match is appended unchanged.
    var idx = 0
    for (m in richRegex.findAll(text)) {
        append(text.substring(idx, m.range.first))
        // Group 1 is set only when the URL branch matched. \S+ takes everything up to whitespace,
        // so any punctuation that follows the URL becomes part of the link.
        val urlTok = m.groups[1]?.value
        if (urlTok != null) {
            withLink(LinkAnnotation.Url(urlTok, TextLinkStyles(SpanStyle(color = MentionBlue, textDecoration = TextDecoration.Underline)))) {
                append(urlTok)
            }
        } else {
            // When the URL branch did not match, the mention branch did, so group 2 holds the nick
            // without the '@'.
            val raw = m.groups[2]?.value.orEmpty()
            // The regex needs 3 to 20 characters, but trimming can shorten the nick: "@ab."
            // captures "ab." and yields the nick "ab" followed by a plain ".".
            val nick = raw.trimEnd('.')
            withLink(LinkAnnotation.Clickable("mention:$nick", TextLinkStyles(SpanStyle(color = MentionBlue, fontWeight = FontWeight.SemiBold))) { onMention(nick) }) {
                append("@$nick")
            }
            // trimEnd removes characters only from the end, so nick is a prefix of raw, and this
            // substring is exactly the removed dots.
            append(raw.substring(nick.length))   // tugatuvchi nuqtalar — oddiy matn
        }
        // range.last is inclusive, so adding 1 moves idx past the match.
        idx = m.range.last + 1
    }
    // Appends the tail after the last match; when nothing matched, this is the whole text.
    append(text.substring(idx))
}

/** Ismni profil havolasi sifatida (Clickable, moviy bold) qo'shadi. */
fun AnnotatedString.Builder.appendUserLink(name: String, onClick: () -> Unit) {
    // pop closes the span pushed here, so anything the caller appends later is not part of the
    // link.
    pushLink(LinkAnnotation.Clickable("user:$name", TextLinkStyles(SpanStyle(color = MentionBlue, fontWeight = FontWeight.Bold))) { onClick() })
    append(name)
    pop()
}

/**
 * A non-blank URL is resolved through absoluteMediaUrl and loaded; otherwise a gradient circle
 * shows the name's initial.
 */
@Composable
fun UserAvatar(avatarUrl: String?, name: String, sizeDp: Int) {
    if (!avatarUrl.isNullOrBlank()) {
        AvatarImage(absoluteMediaUrl(avatarUrl), sizeDp)
    } else {
        Box(
            modifier = Modifier
                .size(sizeDp.dp)
                .clip(CircleShape)
                .background(
                    Brush.linearGradient(listOf(BrandGreen, BrandSecondary)),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Surrounding spaces are trimmed first, so " ali" gives "A"; a blank name gives "?".
            val initial = name.trim().take(1).uppercase().ifEmpty { "?" }
            // The letter scales with the avatar: 40 dp gives 16.8 sp.
            Text(
                text = initial,
                color = androidx.compose.ui.graphics.Color.White,
                fontSize = (sizeDp * 0.42f).sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
