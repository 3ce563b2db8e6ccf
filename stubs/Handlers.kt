// The stand-in API's handlers, one per script the app calls (see StubServer.kt). Each answers
// from the data folder and from what was posted before, with the DTOs' JSON keys.
package cc.cd.futbolizinda.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put

/** Page size of notifications.php; the app reads a full page as "more may follow". */
private const val NOTIFICATIONS_PAGE = 30

internal class Handlers(private val stub: StubServer) {

    fun all(): Map<String, (StubRequest) -> JsonElement> = mapOf(
        "news.php" to ::news,
        "banners.php" to ::banners,
        "videos.php" to ::videos,
        "leagues.php" to ::leagues,
        "app_version.php" to ::appVersion,
        "notifications.php" to ::notifications,
        "favorites.php" to ::favorites,
        "push_register.php" to ::pushRegister,
    )

    // NewsListResponse: a page of data/news.json filtered by q and category.
    private fun news(req: StubRequest): JsonElement {
        req.allow("GET")
        return page(req, stub.dataList("news"), textKeys = listOf("title", "short_description"))
    }

    // VideoListResponse: a page of data/videos.json, filtered like news.
    private fun videos(req: StubRequest): JsonElement {
        req.allow("GET")
        return page(req, stub.dataList("videos"), textKeys = listOf("title"))
    }

    // BannersResponse: every banner of data/banners.json.
    private fun banners(req: StubRequest): JsonElement {
        req.allow("GET")
        return okWith("items" to JsonArray(stub.dataList("banners")))
    }

    // LeaguesResponse: data/leagues.json ({top, by_country}); total counts distinct league ids.
    private fun leagues(req: StubRequest): JsonElement {
        req.allow("GET")
        val data = stub.dataObject("leagues")
        val top = data["top"] as? JsonArray ?: JsonArray(emptyList())
        val byCountry = data["by_country"] as? JsonArray ?: JsonArray(emptyList())
        val ids = (top + byCountry.flatMap { (it as? JsonObject)?.get("leagues") as? JsonArray ?: emptyList() })
            .mapNotNull { (it as? JsonObject)?.str("id") }
            .toSet()
        return okWith(
            "top" to top,
            "by_country" to byCountry,
            "total" to (data["total"] ?: JsonPrimitive(ids.size)),
        )
    }

    // AppVersionResponse: data/app_version.json; files it names are served by update_file.php, and
    // a patch is offered when the sha parameter matches its base (see UpdateFiles.kt).
    private fun appVersion(req: StubRequest): JsonElement = UpdateFiles(stub).version(req)

    // GET: NotificationsResponse (or UnreadResponse with count=1); POST {action:"read_all"}.
    private fun notifications(req: StubRequest): JsonElement {
        req.allow("GET", "POST")
        val token = req.token
        // Newest first; an item's id is also the "before" cursor.
        val all = stub.dataList("notifications").sortedByDescending { it.id() }
        val readUpTo = token?.let { stub.notificationsReadUpTo[it] } ?: 0
        val unread = if (token == null) 0 else all.count { it.id() > readUpTo }
        if (req.method == "POST") {
            if (token == null) throw StubError(401, "login required")
            val action = req.json().str("action")
            if (action != "read_all") throw StubError(400, "unknown action: $action")
            stub.notificationsReadUpTo[token] = maxOf(readUpTo, all.maxOfOrNull { it.id() } ?: 0)
            return okWith("unread" to JsonPrimitive(0))
        }
        if (req.param("count") == "1") return okWith("unread" to JsonPrimitive(unread))
        if (token == null) {
            return okWith(
                "items" to JsonArray(emptyList()),
                "logged_in" to JsonPrimitive(false),
                "unread" to JsonPrimitive(0),
            )
        }
        val before = req.param("before")?.let { req.intParam("before", 0) }
        val items = all.filter { before == null || it.id() < before }.take(NOTIFICATIONS_PAGE)
        return okWith(
            "items" to JsonArray(items),
            "logged_in" to JsonPrimitive(true),
            "unread" to JsonPrimitive(unread),
        )
    }

    // FavoritesResponse: GET lists the token's teams; POST sync/add/remove changes them first.
    private fun favorites(req: StubRequest): JsonElement {
        req.allow("GET", "POST")
        val token = req.token
        if (token == null) {
            // A guest keeps favourites only on the device.
            if (req.method == "POST") throw StubError(401, "login required")
            return okWith("items" to JsonArray(emptyList()))
        }
        val list = stub.favorites.getOrPut(token) {
            stub.dataList("favorites").map { favTeam(it) }.toMutableList()
        }
        if (req.method == "POST") {
            val body = req.json()
            when (val action = body.str("action")) {
                "sync" -> {
                    val teams = body["teams"] as? JsonArray ?: throw StubError(400, "teams missing")
                    for (team in teams) {
                        val fav = favTeam(team as? JsonObject ?: throw StubError(400, "bad team"))
                        if (list.none { it.str("team_id") == fav.str("team_id") }) list += fav
                    }
                }
                "add" -> {
                    val fav = favTeam(body)
                    val at = list.indexOfFirst { it.str("team_id") == fav.str("team_id") }
                    if (at >= 0) list[at] = fav else list += fav
                }
                "remove" -> {
                    val id = body.str("team_id")?.takeIf { it.isNotBlank() }
                        ?: throw StubError(400, "team_id missing")
                    list.removeAll { it.str("team_id") == id }
                }
                else -> throw StubError(400, "unknown action: $action")
            }
        }
        return okWith("items" to JsonArray(list.toList()))
    }

    // MessageResponse: remembers the posted push token with the session it came from.
    private fun pushRegister(req: StubRequest): JsonElement {
        req.allow("POST")
        val pushToken = req.json().str("token")?.takeIf { it.isNotBlank() }
            ?: throw StubError(400, "token missing")
        stub.pushTokens[pushToken] = req.token
        return okWith("message" to JsonPrimitive("push token registered"))
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    /** One page (offset, limit) of items whose text matches q and whose category is listed. */
    private fun page(req: StubRequest, items: List<JsonObject>, textKeys: List<String>): JsonObject {
        val offset = req.intParam("offset", 0).coerceAtLeast(0)
        val limit = req.intParam("limit", 10).coerceIn(1, 50)
        val q = req.param("q")?.trim()?.lowercase()
        // The app sends selected category slugs joined by commas.
        val categories = req.param("category")?.split(',')
            ?.map { it.trim() }?.filter { it.isNotEmpty() }?.toSet().orEmpty()
        val hits = items.filter { item ->
            (q == null || textKeys.any { item.str(it)?.lowercase()?.contains(q) == true }) &&
                (categories.isEmpty() || item.str("category") in categories)
        }
        val slice = hits.drop(offset).take(limit)
        return okWith(
            "items" to JsonArray(slice),
            "has_more" to JsonPrimitive(offset + slice.size < hits.size),
        )
    }

    /** A FavTeamDto object from a posted or stored team; team_id is required. */
    private fun favTeam(source: JsonObject): JsonObject {
        val id = source.str("team_id")?.takeIf { it.isNotBlank() }
            ?: throw StubError(400, "team_id missing")
        return buildJsonObject {
            put("team_id", id)
            put("team_name", source.str("team_name").orEmpty())
            put("crest", source.str("crest").orEmpty())
        }
    }

    private fun JsonObject.id(): Int = (this["id"] as? JsonPrimitive)?.intOrNull ?: 0
}
