// The stand-in's comment scripts: lists, posting, deleting and voting on comments of news,
// videos and matches, and report.php for comments and chat messages. Comments start from
// data/comments.json (each with "type", "target", "user_id", "body", "minutes_ago", optional
// "parent_id" and "votes" {user id: 1|-1}) and then live in memory; data/moderation.json sets
// after how many reports ("hide_after_reports") an item is hidden.
package cc.cd.futbolizinda.stubs

import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.WeakHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put

/** The app's comment targets, each with the data files that hold them. */
private val COMMENT_TARGETS = mapOf(
    "news" to listOf("news"),
    "video" to listOf("videos"),
    "match" to listOf("matches", "matches_extra", "league_matches"),
)
private const val COMMENT_MAX = 1000

private class StubComment(
    val id: Int,
    val type: String,
    val target: String,
    val userId: Int,
    val body: String,
    val createdAt: Instant,
    /** The top-level comment this one answers; replies are one level deep. */
    val parentId: Int?,
    /** The author of the reply this one answers, when it answers a reply. */
    val replyToUserId: Int?,
) {
    /** Voter's user id -> 1 or -1. */
    val votes = LinkedHashMap<Int, Int>()
}

internal class CommentHandlers(private val stub: StubServer) {

    private val reports = CommentChatReports.of(stub)

    /** Comments by id, seeded from data/comments.json. */
    private val store: MutableMap<Int, StubComment> by lazy {
        val now = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        stub.dataList("comments").map { o ->
            val id = o.str("id")?.toIntOrNull() ?: throw StubError(500, "data file comments.json: bad id")
            val type = o.str("type").orEmpty()
            StubComment(
                id = id,
                type = type,
                target = resolveTarget(type, o.str("target").orEmpty()),
                userId = o.str("user_id")?.toIntOrNull() ?: throw StubError(500, "comments.json #$id: bad user_id"),
                body = o.str("body").orEmpty(),
                createdAt = now.minus(o.str("minutes_ago")?.toLongOrNull() ?: 0, ChronoUnit.MINUTES),
                parentId = o.str("parent_id")?.toIntOrNull(),
                replyToUserId = o.str("reply_to_user_id")?.toIntOrNull(),
            ).apply {
                (o["votes"] as? JsonObject)?.forEach { (voter, value) ->
                    val v = (value as? JsonPrimitive)?.intOrNull
                    if (voter.toIntOrNull() != null && (v == 1 || v == -1)) votes[voter.toInt()] = v
                }
            }
        }.associateByTo(LinkedHashMap()) { it.id }
    }

    init {
        reports.register(
            "comment",
            author = { id -> store[id]?.userId },
            // A hidden comment leaves with its replies; nothing else to update.
            onHidden = {},
        )
    }

    fun all(): Map<String, (StubRequest) -> JsonElement> = mapOf(
        "comments.php" to ::comments,
        "comment_delete.php" to ::delete,
        "comment_vote.php" to ::vote,
        "report.php" to reports::report,
    )

    // GET: CommentsResponse, a page of top-level comments with all their replies.
    // POST: CommentAddRequest -> CommentAddResponse.
    private fun comments(req: StubRequest): JsonElement {
        req.allow("GET", "POST")
        if (req.method == "POST") return add(req)
        val viewer = stub.userFor(req)
        val type = req.param("type")?.takeIf { it in COMMENT_TARGETS } ?: throw StubError(400, "Навъи мавод нодуруст аст")
        val target = resolveTarget(type, req.param("id") ?: throw StubError(400, "Рақами мавод лозим аст"))
        val offset = req.intParam("offset", 0).coerceAtLeast(0)
        val limit = req.intParam("limit", 20).coerceIn(1, 50)
        val visible = visibleFor(viewer, type, target)
        val tops = visible.filter { it.parentId == null }.let { list ->
            when (req.param("sort") ?: "new") {
                "new" -> list.sortedByDescending { it.createdAt }
                // Best score first; ties go to more likes, then the newer comment.
                "top" -> list.sortedWith(
                    compareByDescending<StubComment> { score(it) }
                        .thenByDescending { likes(it) }
                        .thenByDescending { it.createdAt },
                )
                else -> throw StubError(400, "Тартиби нодуруст")
            }
        }
        val items = tops.drop(offset).take(limit).map { top ->
            val replies = visible.filter { it.parentId == top.id }.sortedBy { it.createdAt }
            toJson(top, viewer, replies.map { toJson(it, viewer) })
        }
        return okWith(
            "items" to JsonArray(items),
            "total" to JsonPrimitive(visible.size),
            "total_top" to JsonPrimitive(tops.size),
            "logged_in" to JsonPrimitive(viewer != null),
            "can_comment" to JsonPrimitive(viewer?.canComment == true),
        )
    }

    private fun add(req: StubRequest): JsonElement {
        val user = stub.requireUser(req)
        val body = req.json()
        if (body.isEmpty()) throw StubError(400, "Матни шарҳ холӣ аст")
        if (!user.canComment) throw StubError(403, "Навиштани шарҳ барои шумо маҳдуд шудааст")
        val type = body.str("type")?.takeIf { it in COMMENT_TARGETS } ?: throw StubError(400, "Навъи мавод нодуруст аст")
        val rawId = body.str("id")?.trim()?.takeIf { it.isNotEmpty() } ?: throw StubError(400, "Рақами мавод лозим аст")
        if (!targetExists(type, rawId)) throw StubError(404, "Мавод ёфт нашуд")
        val target = resolveTarget(type, rawId)
        val text = body.str("body")?.trim().orEmpty()
        if (text.isEmpty()) throw StubError(400, "Матни шарҳ холӣ аст")
        if (text.length > COMMENT_MAX) throw StubError(400, "Шарҳ аз $COMMENT_MAX аломат зиёд аст")
        // A reply to a reply joins the top-level thread and names the replied author.
        val parent = (body["parent_id"] as? JsonPrimitive)?.intOrNull?.takeIf { it > 0 }?.let { pid ->
            visibleFor(user, type, target).firstOrNull { it.id == pid } ?: throw StubError(404, "Шарҳ ёфт нашуд")
        }
        val comment = StubComment(
            id = (store.keys.maxOrNull() ?: 0) + 1,
            type = type,
            target = target,
            userId = user.id,
            body = text,
            createdAt = Instant.now().truncatedTo(ChronoUnit.SECONDS),
            parentId = parent?.let { it.parentId ?: it.id },
            replyToUserId = parent?.takeIf { it.parentId != null }?.userId,
        )
        store[comment.id] = comment
        user.stats["comments"] = (user.stats["comments"] ?: 0) + 1
        return okWith(
            "item" to toJson(comment, user),
            "total" to JsonPrimitive(visibleFor(user, type, target).size),
        )
    }

    // MessageResponse: the author's own comment goes, a top-level one with its replies.
    private fun delete(req: StubRequest): JsonElement {
        req.allow("POST")
        val user = stub.requireUser(req)
        val comment = findComment(req.json().int("comment_id"))
        if (comment.userId != user.id) throw StubError(403, "Шумо танҳо шарҳи худро ҳазф карда метавонед")
        val gone = store.values.filter { it.id == comment.id || it.parentId == comment.id }
        for (c in gone) {
            store.remove(c.id)
            stub.users[c.userId]?.stats?.let { it["comments"] = ((it["comments"] ?: 0) - 1).coerceAtLeast(0) }
        }
        return okWith("message" to JsonPrimitive("Шарҳ ҳазф шуд"))
    }

    // CommentVoteResponse: value 1/-1 sets the vote, the same value again or 0 takes it back.
    private fun vote(req: StubRequest): JsonElement {
        req.allow("POST")
        val user = stub.requireUser(req)
        val body = req.json()
        val comment = findComment(body.int("comment_id"))
        if (comment.userId == user.id) throw StubError(403, "Ба шарҳи худ овоз додан мумкин нест")
        when (val value = body.int("value")) {
            0 -> comment.votes.remove(user.id)
            1, -1 -> if (comment.votes[user.id] == value) comment.votes.remove(user.id) else comment.votes[user.id] = value
            else -> throw StubError(400, "Қимати овоз нодуруст аст")
        }
        return okWith(
            "likes" to JsonPrimitive(likes(comment)),
            "dislikes" to JsonPrimitive(dislikes(comment)),
            "my_vote" to JsonPrimitive(comment.votes[user.id] ?: 0),
        )
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    /**
     * The target's comments the viewer may see: not hidden by reports, the author still present
     * and not blocked by the viewer, and (for replies) the thread's top comment visible too.
     */
    private fun visibleFor(viewer: StubUser?, type: String, target: String): List<StubComment> {
        fun shown(c: StubComment) = c.userId in stub.users && !reports.isHidden("comment", c.id) &&
            viewer?.blocked?.contains(c.userId) != true
        val own = store.values.filter { it.type == type && it.target == target && shown(it) }
        val tops = own.filter { it.parentId == null }.map { it.id }.toSet()
        return own.filter { it.parentId == null || it.parentId in tops }
    }

    /** A comment someone may act on: present, not hidden, its author still present. */
    private fun findComment(id: Int): StubComment =
        store[id]?.takeIf { it.userId in stub.users && !reports.isHidden("comment", it.id) }
            ?: throw StubError(404, "Шарҳ ёфт нашуд")

    /** CommentDto. */
    private fun toJson(c: StubComment, viewer: StubUser?, replies: List<JsonObject> = emptyList()): JsonObject =
        buildJsonObject {
            put("id", c.id)
            put("body", c.body)
            put("likes", likes(c))
            put("dislikes", dislikes(c))
            put("my_vote", viewer?.let { c.votes[it.id] } ?: 0)
            put("created_at", c.createdAt.toString())
            put("can_delete", viewer?.id == c.userId)
            put("user", stub.users[c.userId]?.toCommentUser() ?: JsonNull)
            put("parent_id", c.parentId)
            put("reply_to", c.replyToUserId?.let { stub.users[it]?.toCommentUser() } ?: JsonNull)
            put("replies", JsonArray(replies))
        }

    // Votes of deleted accounts no longer count.
    private fun likes(c: StubComment) = c.votes.count { it.value == 1 && it.key in stub.users }
    private fun dislikes(c: StubComment) = c.votes.count { it.value == -1 && it.key in stub.users }
    private fun score(c: StubComment) = likes(c) - dislikes(c)

    /** The entries' ids of a target type; a news or video slug maps to its id. */
    private fun resolveTarget(type: String, raw: String): String {
        val key = raw.trim()
        if (type == "match") return key
        val files = COMMENT_TARGETS[type] ?: return key
        return files.flatMap { stub.dataList(it) }.firstOrNull { it.str("slug") == key }?.str("id") ?: key
    }

    private fun targetExists(type: String, raw: String): Boolean {
        val id = resolveTarget(type, raw)
        val files = COMMENT_TARGETS[type] ?: return false
        return files.any { file -> stub.dataList(file).any { it.str("id") == id } } ||
            (type == "match" && stub.dataObject("match_details").containsKey(id))
    }
}

/**
 * Reports of comments and chat messages for one StubServer, shared by CommentHandlers and
 * ChatHandlers: each registers its report type; an item reported by hide_after_reports distinct
 * users (data/moderation.json) is hidden for everyone.
 */
internal class CommentChatReports private constructor(private val stub: StubServer) {

    private class Kind(val author: (Int) -> Int?, val onHidden: (Int) -> Unit)

    private val kinds = HashMap<String, Kind>()

    /** Reporter ids by "type:id". */
    private val reporters = HashMap<String, MutableSet<Int>>()
    private val hidden = HashSet<String>()

    private val threshold: Int by lazy {
        stub.dataObject("moderation").str("hide_after_reports")?.toIntOrNull()?.coerceAtLeast(1) ?: 3
    }

    /** [author] gives an item's author id, or null when there is no such item. */
    fun register(type: String, author: (Int) -> Int?, onHidden: (Int) -> Unit) {
        kinds[type] = Kind(author, onHidden)
    }

    fun isHidden(type: String, id: Int): Boolean = "$type:$id" in hidden

    // ReportResponse: one report per user and item; hidden tells whether the item is now hidden.
    fun report(req: StubRequest): JsonElement {
        req.allow("POST")
        val user = stub.requireUser(req)
        val body = req.json()
        val type = body.str("type").orEmpty()
        val kind = kinds[type] ?: throw StubError(400, "Навъи шикоят нодуруст аст")
        val id = (body["id"] as? JsonPrimitive)?.intOrNull ?: throw StubError(400, "Майдони id нодуруст аст")
        val reason = body.str("reason")?.trim()?.takeIf { it.isNotEmpty() } ?: throw StubError(400, "Сабабро интихоб кунед")
        val key = "$type:$id"
        val author = kind.author(id)?.takeIf { key !in hidden } ?: throw StubError(404, "Мавод ёфт нашуд")
        if (author == user.id) throw StubError(400, "Ба паёми худ шикоят кардан мумкин нест")
        val set = reporters.getOrPut(key) { LinkedHashSet() }
        if (!set.add(user.id)) {
            return buildJsonObject {
                put("ok", true)
                put("hidden", false)
                put("message", "Шумо аллакай шикоят кардаед")
            }
        }
        val note = body.str("note")?.trim().orEmpty()
        stub.mail("[stub] report $key by @${user.username}: $reason${if (note.isEmpty()) "" else " — $note"}")
        val nowHidden = set.size >= threshold
        if (nowHidden) {
            hidden += key
            kind.onHidden(id)
        }
        return buildJsonObject {
            put("ok", true)
            put("hidden", nowHidden)
            put("message", if (nowHidden) "Шикоят қабул шуд; мавод пинҳон шуд" else "Шикоят қабул шуд")
        }
    }

    companion object {
        private val byStub = WeakHashMap<StubServer, CommentChatReports>()

        fun of(stub: StubServer): CommentChatReports =
            synchronized(byStub) { byStub.getOrPut(stub) { CommentChatReports(stub) } }
    }
}
