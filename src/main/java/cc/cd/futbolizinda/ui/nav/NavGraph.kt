/*
 * Builds the app's root UI and its navigation graph. The root composable first checks the update
 * state: a forced update replaces everything, and otherwise the main content gets an optional
 * update dialog or install banner, top notices and an install-permission prompt layered over it.
 * AppContent owns the NavHostController, the drawer state and the current user. It passes
 * navigation actions and a URI handler to screens through composition locals, and it sends any
 * pending push target to its screen once the graph exists. AppScaffold maps every route string to
 * its screen, and tab switches go through navigateTab so each tab keeps its own saved back stack.
 */
package cc.cd.futbolizinda.ui.nav

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import cc.cd.futbolizinda.FutboliZindaApp
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.push.PushManager
import cc.cd.futbolizinda.push.PushRouter
import cc.cd.futbolizinda.ui.components.AppDrawerContent
import cc.cd.futbolizinda.ui.components.AppNavActions
import cc.cd.futbolizinda.ui.components.LocalAppNav
import cc.cd.futbolizinda.ui.components.TopNoticeHost
import cc.cd.futbolizinda.ui.rememberAppFactory
import cc.cd.futbolizinda.ui.screens.AuthViewModel
import cc.cd.futbolizinda.ui.screens.ForcedUpdateScreen
import cc.cd.futbolizinda.ui.screens.InstallPermissionPrompt
import cc.cd.futbolizinda.ui.screens.OptionalUpdateDialog
import cc.cd.futbolizinda.ui.screens.ReadyToInstallBanner
import cc.cd.futbolizinda.ui.screens.UpdateLifecycleHook
import cc.cd.futbolizinda.ui.screens.UpdateViewModel
import cc.cd.futbolizinda.ui.screens.restartForTimezone
import cc.cd.futbolizinda.ui.screens.syncTimezoneWithAccount
import cc.cd.futbolizinda.ui.theme.CardLight
import cc.cd.futbolizinda.widget.FzMatchesWidget
import kotlinx.coroutines.launch

/** Pastki nav elementlari. */
private val bottomItems = listOf(
    BottomItem("home",    "Асосӣ",  Icons.Default.Home),
    BottomItem("chat",    "Чат",    Icons.Default.Forum),
    BottomItem("matches", "Бозиҳо", Icons.Default.SportsSoccer),
    BottomItem("leagues", "Лигаҳо", Icons.Default.Category),
    BottomItem("profile", "Профил", Icons.Default.Person),
)

/** Pastki tab'ga o'tish: start ekrangacha stack tozalanadi, tab holati saqlanadi/tiklanadi. */
internal fun NavHostController.navigateTab(route: String) {
    // popUpTo the start destination with saveState stores the current tab's entries instead of
    // discarding them, and restoreState brings back the target tab's stored stack. Example: with
    // home → matches → match/{matchId} on the stack, switching to leagues pops and saves matches
    // and the match entry, then pushes leagues. Switching back to matches later restores the match
    // screen. launchSingleTop stops a second copy of a tab being pushed when it is already on top.
    navigate(route) {
        popUpTo(graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

/**
 * Root composable that picks between a blocking forced-update screen and the normal app. Update UI
 * is layered over the normal app depending on whether an update is available and whether the user
 * has dismissed its dialog.
 */
@Composable
fun FutboliZindaNavHost() {
    val factory = rememberAppFactory()
    // viewModel() scopes the instance to the current ViewModelStoreOwner, so the same
    // UpdateViewModel survives recomposition and configuration changes.
    val update: UpdateViewModel = viewModel(factory = factory)

    UpdateLifecycleHook(update)

    // A null available means no update. When it is non-null, its force flag and the dismissed flag
    // decide which of the three update UIs appears.
    val available by update.available.collectAsState()
    val dismissed by update.dismissed.collectAsState()

    // Majburiy yangilanish: butun ekranni bloklaymiz.
    if (available != null && available!!.force) {
        // The `!!` is needed because a delegated property cannot be smart-cast. Returning here
        // means AppContent, the notices and the permission prompt are never composed while a
        // forced update exists.
        ForcedUpdateScreen(update, available!!)
        return
    }

    // Odatiy (bekor qilinadigan) yangilanish dialogi — foydalanuvchi yopmaguncha.
    if (available != null && !dismissed) {
        // There is no return here, so the dialog appears over the running app. Once dismissed
        // turns true, the banner below takes its place.
        OptionalUpdateDialog(update, available!!)
    }

    // imePadding on the outer box lifts all content above the keyboard. AppContent separately
    // hides the bottom bar while the keyboard is visible.
    Box(modifier = Modifier.fillMaxSize().imePadding(), contentAlignment = Alignment.TopStart) {
        // AppContent is composed first, so the notice host and the banner declared after it draw
        // on top of the screens.
        AppContent()
        // Ekran tepasidagi xabarnomalar.
        TopNoticeHost(modifier = Modifier.align(Alignment.TopCenter))

        // Dialog yopilgan bo'lsa — pastda o'rnatish banneri.
        if (available != null && dismissed) {
            // The banner is aligned to the bottom and offset by the navigation-bar inset plus 66
            // dp, which keeps it clear of the system bar.
            ReadyToInstallBanner(
                update, available!!,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(bottom = 66.dp),
            )
        }
    }

    // Ruxsat so'rovi faqat yangilanish yo'q paytda.
    if (available == null) {
        // The prompt appears only when no update is pending, so it never competes with the update
        // dialog, banner or forced screen.
        InstallPermissionPrompt()
    }
}

/** Asosiy ilova korpusi: drawer + pastki navigatsiya + ekranlar. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun AppContent() {
    // This controller is created once per composition of AppContent and passed down to AppScaffold
    // and to every route. currentBackStackEntryAsState recomposes on each navigation.
    val nav = rememberNavController()
    val backStack by nav.currentBackStackEntryAsState()
    // destination.route is the route pattern, such as "match/{matchId}", not the filled-in path.
    // So showBottomBar is true only on the exact tab routes in bottomItems, and false on any
    // detail screen.
    val currentRoute = backStack?.destination?.route
    val imeVisible = WindowInsets.isImeVisible
    // Klaviatura ochiq bo'lsa pastki panel yashiriladi.
    val showBottomBar = bottomItems.any { it.route == currentRoute } && !imeVisible

    val context = LocalContext.current
    val app = context.applicationContext as FutboliZindaApp
    // "system" is shown until the stored theme flow emits its first value.
    val themeMode by app.tokenStore.themeModeFlow.collectAsState(initial = "system")

    // Joriy foydalanuvchi.
    val factory = rememberAppFactory()
    // This uses the same factory as the update view model. The user flow drives the drawer header
    // and the keyed effects below.
    val authVm: AuthViewModel = viewModel(factory = factory)
    val user by authVm.user.collectAsState()

    // Navigatsiya drawer holati va ekranlarga uzatiladigan yordamchi action'lar.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    fun openDrawer() { scope.launch { drawerState.open() } }
    // A blank key or "0" is ignored, so callers can pass a missing user id without causing a
    // navigation.
    fun openUser(key: String) { if (key.isNotBlank() && key != "0") nav.navigate(Dest.user(key)) }
    fun openNotifications() { nav.navigate("notifications") { launchSingleTop = true } }
    fun openQuizTop() { nav.navigate("quiz_top") { launchSingleTop = true } }
    fun openSearch() { nav.navigate("search") { launchSingleTop = true } }
    fun openDuels() { nav.navigate("duels") { launchSingleTop = true } }
    // The actions object is built once per controller. Its lambdas call the local functions above,
    // which reach nav, scope and drawerState.
    val actions = remember(nav) {
        AppNavActions(
            openDrawer = ::openDrawer,
            openSearch = { openSearch() },
            openProfile = { nav.navigateTab("profile") },
            openNotifications = { openNotifications() },
            openUser = ::openUser,
            openQuizTop = ::openQuizTop,
            openDuels = ::openDuels,
        )
    }

    // Push bosilganda tegishli ekranga o'tamiz.
    val pendingPush by PushRouter.pending.collectAsState()
    // This runs again when the pending target changes or the graph appears: a push that starts
    // the app arrives before the NavHost, composed later inside the scaffold, has set its graph.
    // Null means nothing to route.
    // consumed() is called only after navigating, so one target is handled once.
    LaunchedEffect(pendingPush, backStack == null) {
        if (backStack == null) return@LaunchedEffect
        val target = pendingPush ?: return@LaunchedEffect
        // Each target type maps to its own destination. Example: Target.Route with tab true goes
        // through navigateTab, while Target.Match with id 12 pushes Dest.matchDetail(12) on top of
        // the current stack, without pushing a duplicate if it is already on top.
        when (target) {
            is PushRouter.Target.Route -> {
                if (target.tab) nav.navigateTab(target.route)
                else nav.navigate(target.route) { launchSingleTop = true }
            }
            is PushRouter.Target.Match -> nav.navigate(Dest.matchDetail(target.id)) { launchSingleTop = true }
            is PushRouter.Target.News -> nav.navigate(Dest.newsDetail(target.slug)) { launchSingleTop = true }
            is PushRouter.Target.Video -> nav.navigate(Dest.videoDetail(target.slug)) { launchSingleTop = true }
            // Chat — pastki tab.
            is PushRouter.Target.Chat -> nav.navigateTab("chat")
            is PushRouter.Target.Duel -> nav.navigate(Dest.duel(target.id)) { launchSingleTop = true }
        }
        PushRouter.consumed()
    }

    // Foydalanuvchi o'zgarganda push tokenni serverga sinxronlaymiz.
    LaunchedEffect(user?.id) {
        // This runs on first composition and again whenever the user id changes. A null user,
        // meaning signed out, skips the token sync.
        if (user != null) PushManager.syncWithServer(context)
    }

    // Akkaunt vaqt zonasini qurilmaga moslaymiz; o'zgargan bo'lsa — qayta ishga tushiramiz.
    LaunchedEffect(user?.id) {
        if (user == null) return@LaunchedEffect
        // A fresh repository is built for each run from the app's API service and token store.
        val repo = FootballRepository(app.apiClient.service, app.tokenStore)
        // The restart happens only when syncTimezoneWithAccount reports true. Otherwise the
        // composition continues as is.
        if (syncTimezoneWithAccount(context, repo)) restartForTimezone(context)
    }

    // Login/chiqishda yoki sevimli jamoa o'zgarganda vidjetni yangilaymiz.
    LaunchedEffect(user?.id, user?.favTeam?.id) {
        // Because this is keyed on both the user id and the favourite team id, it runs on first
        // composition, on login and logout (both become null), and on a change of favourite team.
        FzMatchesWidget.requestUpdate(context)
    }

    // Ilova ochiq (STARTED) paytida fon ishini bajaramiz.
    val lifecycleOwner = LocalLifecycleOwner.current
    LaunchedEffect(user?.id) {
        // repeatOnLifecycle runs the block each time the lifecycle reaches STARTED and cancels it
        // on STOP. Keying the effect on the user id cancels and restarts the whole loop when the
        // user changes.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            cc.cd.futbolizinda.data.LiveState.collectWhileStarted(context)
        }
    }

    // Drawer svaypi faqat pastki tab ekranlarida yoki drawer ochiq bo'lganda ishlaydi.
    val drawerGesturesEnabled = showBottomBar || drawerState.isOpen

    // gesturesEnabled is true on tab screens and whenever the drawer is open, so an open drawer
    // can always be swiped shut. In onItemClick, "standings" maps to the leagues tab and "live"
    // goes through navigateTab even though it is not a bottom item. Any route not listed does
    // nothing beyond closing the drawer.
    ModalNavigationDrawer(
        drawerState = drawerState,
        gesturesEnabled = drawerGesturesEnabled,
        drawerContent = {
            AppDrawerContent(
                currentRoute = currentRoute,
                user = user,
                themeMode = themeMode,
                onItemClick = { route ->
                    scope.launch { drawerState.close() }
                    when (route) {
                        // pastki tab'lar
                        "home" -> nav.navigateTab("home")
                        "matches" -> nav.navigateTab("matches")
                        "live" -> nav.navigateTab("live")
                        "leagues" -> nav.navigateTab("leagues")
                        "standings" -> nav.navigateTab("leagues")
                        "profile" -> nav.navigateTab("profile")
                        // alohida ekranlar — odatiy stack'da
                        "search" -> nav.navigate("search") { launchSingleTop = true }
                        "news_list" -> nav.navigate("news_list") { launchSingleTop = true }
                        "videos" -> nav.navigate("videos") { launchSingleTop = true }
                        "tv" -> nav.navigate("tv") { launchSingleTop = true }
                        "my_teams" -> nav.navigate("my_teams") { launchSingleTop = true }
                        "worldcup" -> nav.navigate("worldcup") { launchSingleTop = true }
                        "feedback" -> nav.navigate("feedback") { launchSingleTop = true }
                        "about" -> nav.navigate("about") { launchSingleTop = true }
                        "login" -> nav.navigate("login") { launchSingleTop = true }
                        "register" -> nav.navigate("register") { launchSingleTop = true }
                        "privacy" -> nav.navigate("privacy") { launchSingleTop = true }
                        "quiz" -> nav.navigate("quiz") { launchSingleTop = true }
                        "duels" -> nav.navigate("duels") { launchSingleTop = true }
                        "timezone" -> nav.navigate("timezone") { launchSingleTop = true }
                        // Akkauntdan chiqish.
                        "__logout" -> authVm.logout()
                    }
                },
                onThemeChange = { mode ->
                    scope.launch {
                        // setThemeMode runs in the composition's coroutine scope. The theme flow
                        // collected above then emits the new mode and the drawer recomposes.
                        app.tokenStore.setThemeMode(mode)
                    }
                },
                onClose = { scope.launch { drawerState.close() } },
            )
        },
    ) {
        // This handler is remembered per context. NEW_TASK lets startActivity work from a
        // non-activity context, and runCatching swallows any exception thrown by startActivity,
        // such as when no app can open the URI.
        val uriHandler = remember(context) {
            object : UriHandler {
                override fun openUri(uri: String) {
                    runCatching {
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    }
                }
            }
        }
        // Every screen inside AppScaffold reads these locals, so links and shared navigation
        // actions go through the handlers defined here.
        CompositionLocalProvider(
            LocalAppNav provides actions,
            LocalUriHandler provides uriHandler,
        ) {
            AppScaffold(nav, currentRoute, showBottomBar)
        }
    }
}


/** Scaffold + navigatsiya grafi. */
@Composable
internal fun AppScaffold(nav: NavHostController, currentRoute: String?, showBottomBar: Boolean) {
    // contentWindowInsets of zero stops the Scaffold from adding system insets to its content
    // padding. The only padding applied is the bottom bar's height, and only while the bar is
    // shown.
    Scaffold(
        bottomBar = {
            if (showBottomBar) {
                // The bar is removed from the Scaffold entirely when hidden, so the NavHost gets
                // no bottom padding on detail screens.
                Surface(color = CardLight, shadowElevation = 10.dp) {
                    BottomBarContent(currentRoute = currentRoute, nav = nav)
                }
            }
        },
        contentWindowInsets = WindowInsets(0),
    ) { padding ->
        NavHost(
            navController = nav,
            startDestination = "home",
            modifier = Modifier.padding(bottom = if (showBottomBar) padding.calculateBottomPadding() else 0.dp),
        ) {
            // --- Pastki nav ekranlari ---
            composable("home") { HomeRoute(nav) }
            composable("chat") { ChatRouteContent(nav)(this, it) }
            composable("notifications") { NotificationsRoute(nav) }
            // "live" is registered here but is not in bottomItems, so on that screen the bottom
            // bar is hidden and drawer swipes work only while the drawer is open.
            composable("live") { LiveScreenComposable(nav)(this, it) }
            composable("matches") { MatchesComposable(nav)(this, it) }
            composable("leagues") { LeaguesComposable(nav)(this, it) }
            composable("profile") { ProfileComposable(nav)(this, it) }
            composable("timezone") { TimezoneComposable(nav)(this, it) }
            composable("quiz") { QuizComposable(nav)(this, it) }
            composable("duels") { DuelsRoute(nav, this, it) }
            // A `{name}` placeholder matches one path segment. The Dest helpers used above must
            // build strings that fit these patterns, or navigate throws for an unknown route.
            composable("duel/{id}") { DuelPlayRoute(nav, this, it) }
            composable("duel_join/{token}") { DuelJoinRoute(nav, this, it) }
            composable("quiz_top") { QuizTopRoute(nav, this, it) }
            composable("blocked") { BlockedUsersRoute(nav, this, it) }
            composable("profile_edit") { ProfileEditRoute(nav, this, it) }
            composable("user/{key}") { ProfileRouteContent(nav)(this, it) }
            composable("league/{leagueId}") { LeagueRouteContent(nav)(this, it) }
            composable("match/{matchId}") { MatchRouteContent(nav)(this, it) }
            composable("referee/{refereeId}") { RefereeRouteContent(nav)(this, it) }
            composable("venue/{venueId}") { with(VenueRoute(nav)) { invoke(it) } }
            composable("worldcup") { with(WorldCupRoute(nav)) { invoke(it) } }
            composable("wc_squad/{teamId}") { with(WcSquadRoute(nav)) { invoke(it) } }
            composable("team/{teamId}") { with(TeamDetailRoute(nav)) { invoke(it) } }
            composable("player/{playerId}") { with(PlayerDetailRoute(nav)) { invoke(it) } }
            composable("manager/{managerId}") { with(ManagerDetailRoute(nav)) { invoke(it) } }

            // --- Drawer ekranlari ---
            composable("search") { SearchRoute(nav) }
            composable("news_list") { NewsListRoute(nav) }
            composable("news/{slug}") { NewsDetailRoute(nav, it) }
            composable("videos") { VideosListRoute(nav) }
            composable("video/{slug}") { VideoDetailRoute(nav)(this, it) }
            composable("tv") { TvRoute(nav)(this, it) }
            // This route takes two path arguments, slug and name, in that order.
            composable("tv_player/{slug}/{name}") { TvPlayerRoute(nav)(this, it) }
            composable("my_teams") { MyTeamsRoute(nav)(this, it) }
            composable("about") { AboutRoute(nav)(this, it) }
            composable("privacy") { PrivacyScreenComposable(nav)(this, it) }
            composable("feedback") { FeedbackScreenComposable(nav)(this, it) }
            composable("login") { LoginScreenComposable(nav)(this, it) }
            composable("register") { RegisterScreenComposable(nav)(this, it) }
            composable("forgot") { ForgotPasswordScreenComposable(nav)(this, it) }
            composable("account") { AccountSecurityScreenComposable(nav)(this, it) }
        }
    }
}

/** The bottom navigation bar over [bottomItems]; a tap switches tabs as [navigateTab] does. */
@Composable
private fun BottomBarContent(currentRoute: String?, nav: NavHostController) {
    // The bar draws one item per entry in bottomItems, so adding a tab there also makes it count
    // for showBottomBar.
    NavigationBar(containerColor = CardLight) {
        // An item is selected only when the current route pattern equals its route exactly, so no
        // item is highlighted on detail screens.
        bottomItems.forEach { item ->
            NavigationBarItem(
                selected = currentRoute == item.route,
                onClick = { nav.navigateTab(item.route) },
                icon = { Icon(item.icon, contentDescription = item.label) },
                label = { Text(item.label) },
            )
        }
    }
}
