// The stand-in's news and video details, categories, 👍/👎 reactions and TV scripts. Articles and
// videos come from data/news.json and data/videos.json, categories from data/categories.json and
// channels from data/tv.json; votes start from data/reactions.json and then live in memory.
package cc.cd.futbolizinda.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Reaction types the app sends (ReactionBar), each with the data file holding its targets. */
private val REACTION_TARGETS = mapOf("news" to "news", "video" to "videos")

internal class MediaHandlers(private val stub: StubServer) {

    /** Votes by "type:id", each voter's user id -> 1 or -1; seeded from data/reactions.json. */
    private val votes: MutableMap<String, MutableMap<Int, Int>> by lazy {
        val map = HashMap<String, MutableMap<Int, Int>>()
        for (seed in stub.dataList("reactions")) {
            val userId = seed.str("user_id")?.toIntOrNull() ?: continue
            val value = seed.str("value")?.toIntOrNull()?.takeIf { it == 1 || it == -1 } ?: continue
            map.getOrPut("${seed.str("type")}:${seed.str("id")}") { LinkedHashMap() }[userId] = value
        }
        map
    }

    fun all(): Map<String, (StubRequest) -> JsonElement> = mapOf(
        "news_detail.php" to ::newsDetail,
        "video_detail.php" to ::videoDetail,
        "categories.php" to ::categories,
        "reaction.php" to ::reaction,
        "tv.php" to ::tv,
        "tv_stream.php" to ::tvStream,
    )

    // NewsDetailResponse: the data/news.json entry, its category slug given as a CategoryRef list.
    private fun newsDetail(req: StubRequest): JsonElement {
        req.allow("GET")
        val item = bySlug("news", req) ?: throw StubError(404, "Хабар ёфт нашуд")
        val categories = stub.dataList("categories").filter { it.str("slug") == item.str("category") }
        return okWith("item" to JsonObject(item - "category" + ("categories" to JsonArray(categories))))
    }

    // VideoDetailResponse: a youtube_id gives the watch and embed links; a video_file is the site's own.
    private fun videoDetail(req: StubRequest): JsonElement {
        req.allow("GET")
        val item = bySlug("videos", req) ?: throw StubError(404, "Видео ёфт нашуд")
        val youtubeId = item.str("youtube_id")
        val file = item.str("video_file")
        val links = buildJsonObject {
            put("video_url", youtubeId?.let { "https://www.youtube.com/watch?v=$it" } ?: file)
            put("embed_url", youtubeId?.let { "https://www.youtube.com/embed/$it" })
            put("is_local", youtubeId == null && file != null)
        }
        return okWith("item" to JsonObject(item - "youtube_id" - "video_file" + links))
    }

    // CategoriesResponse: the data/categories.json entries that some article or video uses.
    private fun categories(req: StubRequest): JsonElement {
        req.allow("GET")
        val used = (stub.dataList("news") + stub.dataList("videos")).mapNotNull { it.str("category") }.toSet()
        return okWith("items" to JsonArray(stub.dataList("categories").filter { it.str("slug") in used }))
    }

    // ReactionResponse for GET ?type&id; POST {type, id, value} sets the user's vote first. As
    // ReactionBar sends it, pressing the current vote again takes it back; value 0 also does.
    private fun reaction(req: StubRequest): JsonElement {
        req.allow("GET", "POST")
        val viewer = if (req.method == "POST") stub.requireUser(req) else stub.userFor(req)
        val body = if (req.method == "POST") req.json() else null
        val type = (if (body != null) body.str("type") else req.param("type")).orEmpty()
        val id = if (body != null) body.int("id") else req.param("id")?.trim()?.toIntOrNull()
            ?: throw StubError(400, "Майдони id нодуруст аст")
        val file = REACTION_TARGETS[type] ?: throw StubError(400, "Навъи мавод нодуруст аст")
        if (stub.dataList(file).none { it.str("id") == id.toString() }) throw StubError(404, "Мавод ёфт нашуд")
        val target = votes.getOrPut("$type:$id") { LinkedHashMap() }
        if (body != null && viewer != null) {
            when (val value = body.int("value")) {
                0 -> target.remove(viewer.id)
                1, -1 -> if (target[viewer.id] == value) target.remove(viewer.id) else target[viewer.id] = value
                else -> throw StubError(400, "Қимати овоз нодуруст аст")
            }
        }
        // Votes of deleted accounts no longer count.
        target.keys.retainAll(stub.users.keys)
        return okWith(
            "likes" to JsonPrimitive(target.values.count { it == 1 }),
            "dislikes" to JsonPrimitive(target.values.count { it == -1 }),
            "my_vote" to JsonPrimitive(viewer?.let { target[it.id] } ?: 0),
            "logged_in" to JsonPrimitive(viewer != null),
        )
    }

    // TvChannelsResponse: the channels of data/tv.json without their stream links.
    private fun tv(req: StubRequest): JsonElement {
        req.allow("GET")
        val data = stub.dataObject("tv")
        return okWith(
            "items" to JsonArray(channels(data).map { JsonObject(it - "stream") }),
            "requires_login" to JsonPrimitive(requiresLogin(data)),
            "logged_in" to JsonPrimitive(stub.userFor(req) != null),
        )
    }

    // TvStreamResponse: the channel's stream link; a guest is refused while TV requires login.
    private fun tvStream(req: StubRequest): JsonElement {
        req.allow("GET")
        val slug = req.param("slug") ?: throw StubError(400, "Канал нишон дода нашуд")
        val data = stub.dataObject("tv")
        val channel = channels(data).firstOrNull { it.str("slug") == slug }
            ?: throw StubError(404, "Канал ёфт нашуд")
        if (requiresLogin(data)) stub.requireUser(req)
        return okWith(
            "slug" to JsonPrimitive(slug),
            "url" to JsonPrimitive(channel.str("stream")),
            "proxied" to JsonPrimitive(false),
        )
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    /** The entry of data/NAME.json with the request's slug; a missing slug is a 400. */
    private fun bySlug(name: String, req: StubRequest): JsonObject? {
        val slug = req.param("slug")?.trim() ?: throw StubError(400, "Суроға (slug) нишон дода нашуд")
        return stub.dataList(name).firstOrNull { it.str("slug") == slug }
    }

    private fun channels(tv: JsonObject): List<JsonObject> =
        (tv["items"] as? JsonArray).orEmpty().filterIsInstance<JsonObject>()

    private fun requiresLogin(tv: JsonObject): Boolean =
        (tv["requires_login"] as? JsonPrimitive)?.booleanOrNull ?: false
}
