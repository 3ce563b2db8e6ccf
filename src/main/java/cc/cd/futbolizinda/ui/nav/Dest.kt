/*
 * Central table of navigation routes. Constants with {name} placeholders are the patterns a route
 * is registered under, and the functions next to them build concrete routes for those patterns.
 * Builders that take free text (slugs, names, tokens, user keys) UTF-8 URL-encode it so that a
 * slash or space cannot split the path. Id builders insert the value unchanged. A prefix changed
 * in a pattern must be changed in its builder too.
 */
package cc.cd.futbolizinda.ui.nav

import java.net.URLEncoder

object Dest {
    const val HOME = "home"
    const val MATCHES = "matches"
    const val LEAGUES = "leagues"
    const val SEARCH = "search"
    const val PROFILE = "profile"

    const val LIVE = "live"
    const val TV = "tv"
    const val NEWS_LIST = "news_list"
    /**
     * newsDetail fills {slug} with the encoded slug.
     */
    const val NEWS_DETAIL = "news/{slug}"
    const val VIDEOS = "videos"
    const val VIDEO_DETAIL = "video/{slug}"

    const val LOGIN = "login"
    const val REGISTER = "register"
    const val FORGOT = "forgot"
    const val ACCOUNT = "account"
    const val PROFILE_EDIT = "profile_edit"
    const val FEEDBACK = "feedback"
    const val NOTIFICATIONS = "notifications"
    const val ABOUT = "about"
    const val PRIVACY = "privacy"
    const val BLOCKED = "blocked"

    const val MY_TEAMS = "my_teams"
    const val CHAT = "chat"
    const val QUIZ = "quiz"
    const val QUIZ_TOP = "quiz_top"
    const val DUELS = "duels"
    const val TIMEZONE = "timezone"
    const val WORLDCUP = "worldcup"
    /**
     * wcSquad fills {teamId} without encoding.
     */
    const val WC_SQUAD = "wc_squad/{teamId}"

    const val LEAGUE_DETAIL = "league/{leagueId}"
    const val MATCH_DETAIL = "match/{matchId}"
    const val TEAM_DETAIL = "team/{teamId}"

    /** Both path segments are URL-encoded by [tvPlayer]. */
    const val TV_PLAYER = "tv_player/{slug}/{name}"

    /**
     * The id builders insert ids unchanged. An id containing '/' would add a segment, and the
     * route would no longer match its pattern.
     */
    fun leagueDetail(leagueId: String) = "league/$leagueId"
    fun matchDetail(matchId: String) = "match/$matchId"
    fun teamDetail(teamId: String) = "team/$teamId"
    const val PLAYER_DETAIL = "player/{playerId}"
    fun playerDetail(playerId: String) = "player/$playerId"
    const val MANAGER_DETAIL = "manager/{managerId}"
    fun managerDetail(managerId: String) = "manager/$managerId"
    const val REFEREE = "referee/{refereeId}"
    fun referee(id: String) = "referee/$id"
    const val VENUE = "venue/{venueId}"
    fun venue(id: String) = "venue/$id"
    fun wcSquad(teamId: String) = "wc_squad/$teamId"
    fun newsDetail(slug: String) =
        "news/" + URLEncoder.encode(slug, "UTF-8")
    fun videoDetail(slug: String) =
        "video/" + URLEncoder.encode(slug, "UTF-8")
    /**
     * Each segment is encoded on its own, so "/" between them stays a separator. For example,
     * tvPlayer("a b", "x/y") gives "tv_player/a+b/x%2Fy".
     */
    fun tvPlayer(slug: String, name: String) =
        "tv_player/" +
            URLEncoder.encode(slug, "UTF-8") + "/" +
            URLEncoder.encode(name, "UTF-8")

    const val DUEL = "duel/{id}"
    const val DUEL_JOIN = "duel_join/{token}"
    /**
     * The Int id needs no encoding.
     */
    fun duel(id: Int) = "duel/$id"
    fun duelJoin(token: String) = "duel_join/" + URLEncoder.encode(token, "UTF-8")

    const val USER = "user/{key}"
    fun user(key: String) =
        "user/" + URLEncoder.encode(key, "UTF-8")
}
