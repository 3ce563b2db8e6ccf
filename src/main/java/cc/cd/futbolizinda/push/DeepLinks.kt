/*
 * Resolves links on the site's own hosts into router targets. parse checks the host, normalises
 * the path, then picks a target by exact path, reading ids from query parameters through the param
 * helper. The TV table supplies channel and title for player routes. A missing id falls back to
 * the matching list or tab route for most pages, but team, player, user and manager pages give
 * null instead.
 */
package cc.cd.futbolizinda.push

import android.net.Uri
import cc.cd.futbolizinda.ui.nav.Dest

/**
 * Maps the site's web URLs to native routes. [parse] turns an inbound link into a
 * [PushRouter.Target], or null when the host is foreign or a required id is missing.
 */
object DeepLinks {

    /**
     * Hosts are compared exactly after lowercasing, so any subdomain other than www is treated as
     * foreign.
     */
    private val HOSTS = setOf(
        "site-one.example", "www.site-one.example",
        "site-two.example", "www.site-two.example",
    )

    /** slug → (channel, title) for the 11 known TV stations. */
    private val TV = mapOf(
        "varzish" to ("varzish" to "ТВ Варзиш"),
        "futbol" to ("futbol" to "ТВ Футбол"),
        "futbol-tv" to ("futbol-tv" to "Futbol TV"),
        "" to ("" to ""),
        "setanta-sports-1" to ("setanta-sports-1" to "Setanta Sports 1"),
        "setanta-sports-2" to ("setanta-sports-2" to "Setanta Sports 2"),
        "setanta-sport" to ("setanta-sport" to "Setanta Sport"),
        "match" to ("match" to "Матч ТВ!"),
        "real-madrid-tv" to ("real-madrid-tv" to "Real Madrid TV"),
        "barca-tv" to ("barca-tv" to "Barça TV"),
        "inter-tv" to ("inter-tv" to "Inter 24/7"),
    )

    /** Parse a site URI into a [PushRouter.Target]. */
    fun parse(uri: Uri): PushRouter.Target? {
        val host = uri.host?.lowercase() ?: return null
        if (host !in HOSTS) return null
        // Paths are lowercased so "/News.php" and "/news.php" land on the same case. A null or
        // empty path becomes "/", which maps to the home tab.
        val path = (uri.path ?: "/").trimEnd(*charArrayOf()).lowercase().ifEmpty { "/" }

        if (path.startsWith("")) {
            // The slug is the last path segment. For example, a path ending in "/setanta-sport"
            // gives "setanta-sport".
            val slug = path.trimEnd(*charArrayOf()).substringAfterLast('/')
            // A known slug routes to the TV player with the channel and title from the table. An
            // unknown slug still returns a route rather than null.
            return TV[slug]?.let { (c, n) -> PushRouter.Target.Route(Dest.tvPlayer(c, n)) }
                ?: PushRouter.Target.Route("")
        }
        // Each case matches the whole normalised path. Any path not listed opens the home tab. For
        // example, "/match.php?match_id=42" gives Match("42"), while "/match.php" with no id falls
        // back to the matches tab.
        return when (path) {
            "/", "/index.php" -> PushRouter.Target.Route("home", tab = true)
            "/live.php" -> PushRouter.Target.Route("live", tab = true)
            "/matches.php" -> PushRouter.Target.Route("matches", tab = true)
            "/leagues.php" -> PushRouter.Target.Route("leagues", tab = true)
            "/profile.php" -> PushRouter.Target.Route("profile", tab = true)
            "/login.php" -> PushRouter.Target.Route("login")
            "/news.php", "/category.php" -> PushRouter.Target.Route("news_list")
            "/news_detail.php" -> uri.param("slug")?.let { PushRouter.Target.News(it) }
                ?: PushRouter.Target.Route("news_list")
            "/videos.php" -> PushRouter.Target.Route("videos")
            "/video_detail.php" -> uri.param("slug")?.let { PushRouter.Target.Video(it) }
                ?: PushRouter.Target.Route("videos")
            "/tv.php" -> PushRouter.Target.Route("")
            // The chat thread is carried in the URI fragment.
            "/chat.php" -> PushRouter.Target.Chat(
                uri.fragment?.removePrefix("") ?: "",
            )
            "/profile_edit.php" -> PushRouter.Target.Route("profile_edit")
            "/my_teams.php" -> PushRouter.Target.Route("my_teams")
            "/notifications.php" -> PushRouter.Target.Route("notifications")
            "/blocked.php" -> PushRouter.Target.Route("blocked")
            "/quiz.php" -> PushRouter.Target.Route("quiz")
            "/quiz_top.php" -> PushRouter.Target.Route("quiz_top")
            "/register.php" -> PushRouter.Target.Route("register")
            "/feedback.php" -> PushRouter.Target.Route("feedback")
            "/forgot.php" -> PushRouter.Target.Route("forgot")
            "/privacy.php" -> PushRouter.Target.Route("privacy")
            "/about.php" -> PushRouter.Target.Route("about")
            "/timezone.php" -> PushRouter.Target.Route("timezone")
            "/account.php", "/delete_account.php" -> PushRouter.Target.Route("account")
            "/search.php" -> PushRouter.Target.Route("search")
            "/match.php" -> uri.param("match_id")?.let { PushRouter.Target.Match(it) }
                ?: PushRouter.Target.Route("matches", tab = true)
            "/team.php" -> uri.param("team_id")?.let { PushRouter.Target.Route(Dest.teamDetail(it)) }
            "/player.php" -> uri.param("player_id")?.let { PushRouter.Target.Route(Dest.playerDetail(it)) }
            "/user.php" -> (uri.param("") ?: uri.param("")?.let { "@$it" })
                ?.let { PushRouter.Target.Route(Dest.user(it)) }
            "/duels.php" -> PushRouter.Target.Route("duels")
            "/duel.php" -> (uri.param("")?.takeIf { it.matches(Regex("")) }?.lowercase()
                ?.let { PushRouter.Target.Route(Dest.duelJoin(it)) })
                // Otherwise a numeric duel id, else the duels list.
                ?: (uri.param("")?.toIntOrNull()?.let { PushRouter.Target.Duel(it) }
                    ?: PushRouter.Target.Route("duels"))
            "/league_matches.php", "/standings.php", "/scorers.php" ->
                uri.param("league")?.let { PushRouter.Target.Route(Dest.leagueDetail(it)) }
                    ?: PushRouter.Target.Route("leagues", tab = true)
            "/manager.php" ->
                uri.param("manager_id")?.let { PushRouter.Target.Route(Dest.managerDetail(it)) }
            else -> PushRouter.Target.Route("home", tab = true)
        }
    }

    /**
     * Query values are trimmed, and a blank value counts as absent, so "?team_id=%20" behaves like
     * a missing id and " 7 " becomes "7". Callers therefore never receive an empty or padded id.
     */
    private fun Uri.param(name: String): String? = getQueryParameter(name)?.trim()?.ifEmpty { null }
}
