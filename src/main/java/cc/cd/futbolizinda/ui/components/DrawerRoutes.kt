/*
 * Defines the string route keys for drawer destinations, and each value here is distinct.
 */
package cc.cd.futbolizinda.ui.components

/** Yon paneldagi route konstantalari */
object DrawerRoutes {
    const val HOME = "home"
    const val LIVE = "live"
    const val MATCHES = "matches"
    const val STANDINGS = "standings"
    const val LEAGUES = "leagues"
    /**
     * Unlike most entries, this value is not just the constant's name in lower case.
     */
    const val NEWS = "news_list"
    const val VIDEOS = "videos"
    const val TV = "tv"
    const val MY_TEAMS = "my_teams"
    const val SEARCH = "search"
    const val QUIZ = "quiz"
    const val DUELS = "duels"
    const val WORLDCUP = "worldcup"
    const val PROFILE = "profile"
    const val LOGIN = "login"
    const val REGISTER = "register"
    const val ABOUT = "about"
    const val PRIVACY = "privacy"
    const val FEEDBACK = "feedback"
    const val TIMEZONE = "timezone"
    /**
     * Only this value carries a double-underscore prefix.
     */
    const val LOGOUT = "__logout"
}
