/*
 * Builds the shared app chrome in Compose: the gradient top bars for main and sub screens and the
 * navigation drawer's content. The top bars read their navigation callbacks from LocalAppNav,
 * which must be provided higher in the tree; without a provider, the menu, search and notification
 * buttons do nothing. The drawer holds no state of its own. It takes the current route, user and
 * theme mode, and reports taps through onItemClick as a route string and through onThemeChange as
 * a mode string, so navigation and saving belong to its caller. Private helpers keep button,
 * section, item and chip styling consistent across these pieces.
 */
package cc.cd.futbolizinda.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Login
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Newspaper
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.SportsMma
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

import cc.cd.futbolizinda.R
import cc.cd.futbolizinda.data.AppTime
import cc.cd.futbolizinda.network.dto.UserDto
import cc.cd.futbolizinda.push.NotifCenter
import cc.cd.futbolizinda.ui.theme.BorderLight
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.BrandSecondary
import cc.cd.futbolizinda.ui.theme.CardLight
import cc.cd.futbolizinda.ui.theme.DangerRed
import cc.cd.futbolizinda.ui.theme.Highlight
import cc.cd.futbolizinda.ui.theme.LiveRed
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextLight

/**
 * The default is null, so a composable that reads it outside a provider gets null instead of
 * failing. Because it is a static local, replacing the provided value recomposes the whole subtree
 * below the provider rather than only the readers.
 */
val LocalAppNav = staticCompositionLocalOf<AppNavActions?> { null }

/**
 * A single brush is shared by both top bars and the drawer header, so all three gradients match
 * exactly. It is built once at file level rather than on every composition.
 */
private val headerBrush = Brush.linearGradient(listOf(BrandGreen, BrandSecondary))

/**
 * Draws a 38dp rounded, translucent-white tap target around a 20dp white icon. desc becomes the
 * icon's content description for accessibility. HeaderAction reuses it, so trailing actions on the
 * sub-bar look the same as the main bar's buttons.
 */
@Composable
private fun BarButton(icon: ImageVector, desc: String, onClick: () -> Unit) {
    Box(
        Modifier.size(38.dp).clip(RoundedCornerShape(11.dp))
            .background(Color.White.copy(alpha = 0.14f)).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, desc, tint = Color.White, modifier = Modifier.size(20.dp)) }
}

/** Brand logo with rounded corners. */
@Composable
fun AppLogo(size: Int = 34, radius: Int = 9) {
    // size and radius are plain Ints converted to dp. Crop fills the square and trims any overflow
    // before the rounded clip is applied. Because contentDescription is null, accessibility
    // services skip the image.
    Image(
        painterResource(R.drawable.logo),
        contentDescription = null,
        modifier = Modifier.size(size.dp).clip(RoundedCornerShape(radius.dp)),
        contentScale = ContentScale.Crop,
    )
}

/**
 * Main app bar over the green gradient, drawn behind the status bar: an icon row
 * plus a title row that is shown only when a title is given.
 */
@Composable
fun MainTopBar(
    title: String? = null,
    titleIcon: ImageVector? = null,
    extra: @Composable RowScope.() -> Unit = {},
) {
    // This may be null, so every button below reaches its callback through safe calls and silently
    // does nothing without a provider; each callback can also be null on its own.
    val actions = LocalAppNav.current
    // background comes before statusBarsPadding, so the gradient covers the status-bar inset while
    // the rows start below it.
    Column(
        Modifier.fillMaxWidth().background(headerBrush).statusBarsPadding()
    ) {
        Row(
            Modifier.fillMaxWidth().height(58.dp).padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BarButton(Icons.Default.Menu, "Меню") { actions?.openDrawer?.invoke() }
            Spacer(Modifier.width(10.dp))
            AppLogo()
            Spacer(Modifier.width(9.dp))
            // weight(1f) gives the name all the leftover width, which pushes search and
            // notifications to the right edge. Long text is cut with an ellipsis instead of
            // wrapping.
            Text("Футболи Зинда", color = Color.White, fontWeight = FontWeight.ExtraBold,
                fontSize = 17.sp, modifier = Modifier.weight(1f),
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            BarButton(Icons.Default.Search, "Ҷустуҷӯ") { actions?.openSearch?.invoke() }
            Spacer(Modifier.width(8.dp))
            // collectAsState subscribes to the unread count while the bar is in composition and
            // recomposes it whenever the count changes.
            val unread by NotifCenter.unread.collectAsState()
            // The TopStart box stacks the badge over the notification button, so the badge can be
            // aligned to the button's corner and overlap it.
            Box(contentAlignment = Alignment.TopStart) {
                BarButton(Icons.Default.Notifications, "Огоҳиҳо") { actions?.openNotifications?.invoke() }
                if (unread > 0) {
                    // The badge shows only for a positive count: 0 hides it, 7 shows "7", and 150
                    // shows "99+". The offset nudges it past the button's corner. defaultMinSize
                    // keeps a single digit circular, while longer text widens the badge into a
                    // pill.
                    Box(
                        Modifier.align(Alignment.TopEnd).offset(4.dp, (-3).dp)
                            .defaultMinSize(minWidth = 18.dp, minHeight = 18.dp)
                            .clip(CircleShape).background(Color(0xFFE53935))
                            .padding(horizontal = 4.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Unread badge, capped at "99+".
                        Text(
                            if (unread > 99) "99+" else "$unread", color = Color.White,
                            fontSize = 10.sp, fontWeight = FontWeight.ExtraBold,
                            lineHeight = 12.sp,
                        )
                    }
                }
            }
        }
        // The divider and second row exist only when a title is passed. With the default null, the
        // bar is just the 58dp icon row plus the status-bar inset, and titleIcon and extra are
        // ignored.
        if (title != null) {
            HorizontalDivider(color = Color.White.copy(alpha = 0.12f))
            Row(
                Modifier.fillMaxWidth().height(46.dp).padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (titleIcon != null) {
                    Icon(titleIcon, null, tint = Color.White, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                }
                Text(title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 15.sp,
                    modifier = Modifier.weight(1f))
                // extra runs in RowScope after the weighted title, so its content sits at the
                // right end. It can use weight or HeaderAction.
                extra()
            }
        }
    }
}

/** Sub-screen bar — back arrow + title, over the same green gradient. */
@Composable
fun SubTopBar(
    title: String,
    onBack: () -> Unit,
    icon: ImageVector? = null,
    extra: @Composable RowScope.() -> Unit = {},
) {
    // The modifier order sets the layout. The gradient is applied first, then the inset, then the
    // height, so the 58dp row sits below the status bar while the gradient fills both areas.
    Row(
        Modifier
            .fillMaxWidth()
            .background(headerBrush)
            .statusBarsPadding()
            .height(58.dp)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // onBack is passed straight to the button, so the caller alone decides what going back
        // means.
        BarButton(Icons.Default.ArrowBack, "Бозгашт", onBack)
        Spacer(Modifier.width(12.dp))
        if (icon != null) {
            Icon(icon, null, tint = Color.White, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
        }
        Text(title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 16.sp,
            modifier = Modifier.weight(1f),
            maxLines = 1, overflow = TextOverflow.Ellipsis)
        // This trailing slot comes after the weighted title and is meant for HeaderAction buttons.
        extra()
    }
}

/** White icon button for the sub-bar's trailing slot (matches the primary bar's treatment). */
@Composable
fun HeaderAction(icon: ImageVector, description: String, onClick: () -> Unit) =
    BarButton(icon, description, onClick)

/** Side drawer: logo + profile block, sections, theme picker and account items. */
@Composable
fun AppDrawerContent(
    currentRoute: String?,
    user: UserDto?,
    themeMode: String,
    onItemClick: (String) -> Unit,
    onThemeChange: (String) -> Unit,
    onClose: () -> Unit,
) {
    val bg = CardLight
    // Zero window insets stop the sheet from padding itself. The header then applies
    // statusBarsPadding on its own, so its gradient reaches the top edge of the screen.
    ModalDrawerSheet(
        modifier = Modifier.width(300.dp),
        drawerShape = RoundedCornerShape(topStart = 0.dp, topEnd = 18.dp, bottomEnd = 18.dp, bottomStart = 0.dp),
        drawerContainerColor = bg,
        windowInsets = WindowInsets(0, 0, 0, 0),
    ) {
        // The whole drawer scrolls as one sheet.
        Column(Modifier.fillMaxHeight().verticalScroll(rememberScrollState())) {
        // Brand header
        Column(
            Modifier.fillMaxWidth().background(headerBrush).statusBarsPadding().padding(18.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppLogo(36, 9)
                Spacer(Modifier.width(10.dp))
                Text("Футболи Зинда", color = Color.White, fontWeight = FontWeight.ExtraBold,
                    fontSize = 18.sp, modifier = Modifier.weight(1f))
                // This close button is built by hand rather than with BarButton because it is
                // smaller (30dp box, 18dp icon). It calls onClose directly.
                Box(
                    Modifier.size(30.dp).clip(RoundedCornerShape(8.dp))
                        .background(Color.White.copy(alpha = 0.15f))
                        .clickable(onClick = onClose),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Default.Close, "Пӯшидан", tint = Color.White, modifier = Modifier.size(18.dp)) }
            }
            Spacer(Modifier.height(14.dp))
            // Profile block
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                    .background(Color.White.copy(alpha = 0.12f))
                    .clickable { onItemClick(if (user != null) "profile" else "login") }
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier.size(36.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.25f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The avatar has three cases: a loaded image when the user has a non-blank
                    // avatar, the upper-cased first character of fullName for a signed-in user
                    // without one, and a generic person icon for a guest. The circular clip on the
                    // box keeps the image round.
                    if (user != null && !user.avatar.isNullOrBlank())
                        AsyncImage(absoluteMediaUrl(user.avatar), null,
                            modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    else if (user != null)
                        Text(user.fullName.take(1).uppercase(), color = Color.White, fontWeight = FontWeight.Bold)
                    else Icon(Icons.Default.Person, null, tint = Color.White)
                }
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(user?.fullName ?: "Ворид шавед", color = Color.White, fontWeight = FontWeight.Bold,
                        fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // "@username" and the admin badge joined by " · ", falling back to a plain label.
                    Text(
                        if (user == null) "Барои истифодаи имконоти бештар"
                        else listOfNotNull(
                            user.username?.let { "@$it" },
                            if (user.role == "admin") "👑 Админ" else null,
                        ).joinToString(" · ").ifBlank { "Корбар" },
                        color = Color.White.copy(alpha = 0.85f), fontSize = 11.sp,
                    )
                }
            }
        }

        // Each item is highlighted when currentRoute equals its route string, and tapping it sends
        // that same string to onItemClick. Adding an item means choosing a string that the caller
        // both navigates to and reports back as the current route.
        Section("Асосӣ")
        DrawerItem(Icons.Default.Home, "Саҳифаи асосӣ", currentRoute == "home") { onItemClick("home") }
        DrawerItem(Icons.Default.CalendarMonth, "Бозиҳо", currentRoute == "matches") { onItemClick("matches") }
        // A non-null iconTint overrides the default PrimaryGreen icon colour. The label colour is
        // unaffected.
        DrawerItem(Icons.Default.FiberManualRecord, "Бозиҳои зинда", currentRoute == "live", LiveRed) { onItemClick("live") }
        DrawerItem(Icons.Default.TableChart, "Ҷадвали лигаҳо", false) { onItemClick("standings") }
        DrawerItem(Icons.Default.Public, "Ҳамаи лигаҳо", currentRoute == "leagues") { onItemClick("leagues") }
        DrawerItem(Icons.Default.EmojiEvents, "Ҷоми ҷаҳон 2026", currentRoute == "worldcup", Color(0xFFF59E0B)) { onItemClick("worldcup") }
        DrawerItem(Icons.Default.Tv, "Шабакаҳои телевизионӣ", currentRoute == "tv") { onItemClick("tv") }
        DrawerItem(Icons.Default.Star, "Дастаҳои ман", currentRoute == "my_teams", Color(0xFFF59E0B)) { onItemClick("my_teams") }
        DrawerItem(Icons.Default.Quiz, "Викторинаи рӯзона", currentRoute == "quiz", Color(0xFF8E24AA)) { onItemClick("quiz") }
        DrawerItem(Icons.Default.SportsMma, "Рақобатҳо", currentRoute == "duels", Color(0xFFE53935)) { onItemClick("duels") }

        Section("Мундариҷа")
        DrawerItem(Icons.Default.Newspaper, "Хабарҳо", currentRoute == "news_list") { onItemClick("news_list") }
        DrawerItem(Icons.Default.PlayCircle, "Видеоҳо", currentRoute == "videos") { onItemClick("videos") }
        DrawerItem(Icons.Default.Search, "Ҷустуҷӯ", currentRoute == "search") { onItemClick("search") }

        Section("Маълумот")
        DrawerItem(Icons.Default.Info, "Шиносоӣ бо барнома", currentRoute == "about") { onItemClick("about") }
        DrawerItem(Icons.Default.Shield, "Махфияти маълумот", currentRoute == "privacy") { onItemClick("privacy") }
        DrawerItem(Icons.Default.Feedback, "Хабар диҳед", currentRoute == "feedback") { onItemClick("feedback") }
        // AppTime.shortName() is read each time the drawer recomposes, so the label shows whatever
        // zone is in effect when the drawer is drawn.
        DrawerItem(Icons.Default.Schedule, "Минтақаи вақт · ${AppTime.shortName()}", currentRoute == "timezone") { onItemClick("timezone") }

        Section("Намуд")
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.DarkMode, null, tint = PrimaryGreen, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(12.dp))
            // The strings "system", "light" and "dark" are the values compared with themeMode and
            // also the values sent to onThemeChange. A themeMode that matches none of them leaves
            // all three chips unselected.
            ThemeChip("Система", themeMode == "system") { onThemeChange("system") }
            Spacer(Modifier.width(6.dp))
            ThemeChip("Равшан", themeMode == "light") { onThemeChange("light") }
            Spacer(Modifier.width(6.dp))
            ThemeChip("Торик", themeMode == "dark") { onThemeChange("dark") }
        }

        // This divider separates the account items from the sections above.
        HorizontalDivider(Modifier.padding(horizontal = 18.dp, vertical = 10.dp), color = BorderLight)
        // The account items depend only on whether a user is present. A signed-in user sees
        // profile and logout; a guest sees login and register.
        if (user != null) {
            DrawerItem(Icons.Default.Person, "Профили ман", currentRoute == "profile") { onItemClick("profile") }
            // "__logout" goes through the same onItemClick as the routes. Because active is fixed
            // to false here, it is never compared with currentRoute and never highlights.
            DrawerItem(Icons.Default.Logout, "Баромадан", false, DangerRed) { onItemClick("__logout") }
        } else {
            DrawerItem(Icons.Default.Login, "Воридшавӣ", currentRoute == "login") { onItemClick("login") }
            DrawerItem(Icons.Default.PersonAdd, "Сабти ном", currentRoute == "register") { onItemClick("register") }
        }
        // This spacer leaves room below the last item so it is not flush with the bottom when the
        // drawer is scrolled to the end.
        Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
private fun Section(label: String) {
    // The label is upper-cased at display time, so callers pass it in normal case. The start
    // padding of 18dp lines it up with the items below.
    Text(label.uppercase(), modifier = Modifier.padding(start = 18.dp, top = 16.dp, bottom = 6.dp),
        color = TextLight, fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun DrawerItem(icon: ImageVector, label: String, active: Boolean, iconTint: Color? = null, onClick: () -> Unit) {
    // The active flag controls three things together: the Highlight background, the PrimaryGreen
    // label colour and the bold weight. Because clickable comes before padding, the whole padded
    // row responds to taps, not just the icon and text.
    Row(
        Modifier.fillMaxWidth()
            .background(if (active) Highlight else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = iconTint ?: PrimaryGreen, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(14.dp))
        Text(label, color = if (active) PrimaryGreen else TextDark,
            fontSize = 14.sp, fontWeight = if (active) FontWeight.Bold else FontWeight.Medium)
    }
}

@Composable
private fun ThemeChip(label: String, active: Boolean, onClick: () -> Unit) {
    // An active chip is filled with BrandGreen and has white text; an inactive chip uses Highlight
    // with dark text. Because clickable comes before padding, the whole rounded pill responds to
    // taps.
    Box(
        Modifier.clip(RoundedCornerShape(16.dp))
            .background(if (active) BrandGreen else Highlight)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp)
    ) { Text(label, color = if (active) Color.White else TextDark, fontSize = 11.sp, fontWeight = FontWeight.SemiBold) }
}
