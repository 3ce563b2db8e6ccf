// The stand-in's live chat: chat.php (reading with cursors, text and media posts, reactions),
// chat_delete.php and chat_media.php (an upload's bytes). Messages start from data/chat.json, each
// with "id", "user_id", "kind", "body", optional "media"/"mime"/"duration", "reply_to" and
// "reactions" {emoji: [user ids]}, and its time as "minutes_ago" or "day" (days from today, <= -1)
// plus "time" (HH:mm, this machine's zone), so the seed fits any day. Posts and uploaded files then
// live in memory.
package cc.cd.futbolizinda.stubs

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put

private const val CHAT_DEFAULT_LIMIT = 30
private const val CHAT_MAX_LIMIT = 100
private const val CHAT_TEXT_MAX = 2000
private val CHAT_MEDIA_KINDS = setOf("image", "video", "voice")
private val CHAT_TEXT_FIELDS = setOf("kind", "body", "reply_to", "duration")

/** Content types by file extension; anything else falls back to the kind's default. */
internal val CHAT_MIME = mapOf(
    "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "webp" to "image/webp",
    "gif" to "image/gif", "mp4" to "video/mp4", "webm" to "video/webm", "3gp" to "video/3gpp",
    "m4a" to "audio/mp4", "aac" to "audio/aac", "ogg" to "audio/ogg", "opus" to "audio/ogg",
    "mp3" to "audio/mpeg",
)
private val CHAT_KIND_MIME = mapOf("image" to "image/jpeg", "video" to "video/mp4", "voice" to "audio/mp4")

private class StubChatMessage(
    val id: Int,
    val userId: Int,
    val kind: String,
    val body: String,
    val createdAt: Instant,
    val replyTo: Int?,
    /** The media URL, for image, video and voice. */
    val media: String? = null,
    val mime: String? = null,
    val duration: Int? = null,
    /** The uploaded file's name, for chat_media.php. */
    val fileName: String? = null,
    /** The uploaded file's bytes, served by chat_media.php. */
    val content: ByteArray? = null,
) {
    /** Emoji -> the ids of the users who reacted with it, in order. */
    val reactions = LinkedHashMap<String, LinkedHashSet<Int>>()
    var deleted = false

    /** The revision of its last reaction change, delete or hiding (see ChatHandlers.rev). */
    var changed = 0L
}

internal class ChatHandlers(private val stub: StubServer) {

    private val reports = CommentChatReports.of(stub)

    /** Bumped by every reaction change, delete or hiding; handed out as the "rts" cursor. */
    private var rev = 0L

    /** Messages by id, oldest first, seeded from data/chat.json. */
    private val messages: MutableMap<Int, StubChatMessage> by lazy {
        val today = LocalDate.now()
        val now = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        stub.dataList("chat").map { o ->
            val id = o.str("id")?.toIntOrNull() ?: throw StubError(500, "data file chat.json: bad id")
            val day = o.str("day")?.toLongOrNull()
            val time = o.str("time")?.let { runCatching { LocalTime.parse(it) }.getOrNull() }
            val createdAt = when {
                day != null && time != null ->
                    today.plusDays(day).atTime(time).atZone(ZoneId.systemDefault()).toInstant()
                else -> now.minus(o.str("minutes_ago")?.toLongOrNull() ?: 0, ChronoUnit.MINUTES)
            }
            StubChatMessage(
                id = id,
                userId = o.str("user_id")?.toIntOrNull() ?: throw StubError(500, "chat.json #$id: bad user_id"),
                kind = o.str("kind") ?: "text",
                body = o.str("body").orEmpty(),
                createdAt = minOf(createdAt, now),
                replyTo = o.str("reply_to")?.toIntOrNull()?.takeIf { it > 0 },
                media = o.str("media"),
                mime = o.str("mime"),
                duration = o.str("duration")?.toIntOrNull(),
            ).apply {
                (o["reactions"] as? JsonObject)?.forEach { (emoji, ids) ->
                    val users = (ids as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.intOrNull }
                    if (users.isNotEmpty()) reactions[emoji] = LinkedHashSet(users)
                }
            }
        }.sortedBy { it.id }.associateByTo(LinkedHashMap()) { it.id }
    }

    init {
        reports.register(
            "chat",
            author = { id -> messages[id]?.takeIf { !it.deleted }?.userId },
            // Pollers learn of the hidden message through "deleted".
            onHidden = { id -> messages[id]?.changed = ++rev },
        )
    }

    fun all(): Map<String, (StubRequest) -> JsonElement> = mapOf(
        "chat.php" to ::chat,
        "chat_delete.php" to ::delete,
        "chat_media.php" to ::media,
    )

    // GET: ChatResponse. Without cursors the newest `limit` messages; before=N the `limit` just
    // older than N (scrolling up); after=N everything newer than N (polling). deleted lists removed
    // ids (>= since, changed after rts when given); reactions holds the counts changed after rts.
    // POST: multipart media, {action:"react"} or ChatTextRequest.
    private fun chat(req: StubRequest): JsonElement {
        req.allow("GET", "POST")
        if (req.method == "POST") {
            val user = stub.requireUser(req)
            if (req.contentType.orEmpty().startsWith("multipart/", ignoreCase = true)) return sendMedia(req, user)
            val body = req.json()
            return if (body.str("action") == "react") react(body, user) else sendText(body, user)
        }
        val viewer = stub.userFor(req)
        val limit = req.intParam("limit", CHAT_DEFAULT_LIMIT).coerceIn(1, CHAT_MAX_LIMIT)
        val after = req.param("after")?.let { req.intParam("after", 0) }
        val before = req.param("before")?.let { req.intParam("before", 0) }
        val rts = req.param("rts")?.trim()?.toLongOrNull()
        // The window of loaded messages whose deletes and reactions the client wants to hear of.
        val since = req.param("since")?.let { req.intParam("since", 0) } ?: before?.takeIf { after != null }
        val visible = messages.values.filter { shown(it, viewer) }
        val items = when {
            after != null -> visible.filter { it.id > after }.take(limit)
            before != null -> visible.filter { it.id < before }.takeLast(limit)
            else -> visible.takeLast(limit)
        }
        val inWindow = { m: StubChatMessage -> (since == null || m.id >= since) && (rts == null || m.changed > rts) }
        val deleted = messages.values.filter { gone(it) && inWindow(it) }.map { JsonPrimitive(it.id) }
        val reactions = if (rts == null) emptyMap() else visible.filter { inWindow(it) }
            .associate { it.id.toString() to reactionsJson(it, viewer) }
        return okWith(
            "items" to JsonArray(items.map { toJson(it, viewer) }),
            "deleted" to JsonArray(deleted),
            "stats" to buildJsonObject {
                put("members", stub.users.size)
                // Signed-in users with an open session.
                put("active", stub.sessions.values.toSet().count { it in stub.users })
            },
            "reactions" to JsonObject(reactions),
            "rts" to JsonPrimitive(rev.toString()),
        )
    }

    // ChatSendResponse for a ChatTextRequest.
    private fun sendText(body: JsonObject, user: StubUser): JsonElement {
        if ((body.str("kind") ?: "text") != "text") throw StubError(400, "Навъи паём нодуруст аст")
        val text = body.str("body")?.trim().orEmpty()
        if (text.isEmpty()) throw StubError(400, "Паём холӣ аст")
        return post(user, "text", text, replyTo(body.str("reply_to"), user))
    }

    // ChatSendResponse for a multipart post: kind, body (caption), reply_to, duration and one file.
    private fun sendMedia(req: StubRequest, user: StubUser): JsonElement {
        val form = req.form()
        val kind = form["kind"]?.trim()?.takeIf { it in CHAT_MEDIA_KINDS } ?: throw StubError(400, "Навъи паём нодуруст аст")
        // The file part's name is not fixed; "file" is preferred, else the one non-text part.
        val part = "file".takeIf { it in form } ?: form.keys.firstOrNull { it !in CHAT_TEXT_FIELDS }
        val fileName = part?.let { form[it] }?.takeIf { it.isNotBlank() } ?: throw StubError(400, "Файл фиристода нашуд")
        val content = req.file(part)?.takeIf { it.isNotEmpty() } ?: throw StubError(400, "Файл холӣ аст")
        val mime = CHAT_MIME[fileName.substringAfterLast('.', "").lowercase()] ?: CHAT_KIND_MIME.getValue(kind)
        val duration = form["duration"]?.trim()?.toIntOrNull()?.takeIf { it > 0 && kind != "image" }
        val caption = form["body"]?.trim().orEmpty()
        val replyTo = replyTo(form["reply_to"], user)
        return post(user, kind, caption, replyTo) { id ->
            StubChatMessage(
                id = id, userId = user.id, kind = kind, body = caption,
                createdAt = Instant.now().truncatedTo(ChronoUnit.SECONDS), replyTo = replyTo,
                media = "${req.baseUrl}chat_media.php?id=$id", mime = mime, duration = duration,
                fileName = fileName, content = content,
            )
        }
    }

    // ChatReactResponse: the same emoji again takes the user's reaction back.
    private fun react(body: JsonObject, user: StubUser): JsonElement {
        val id = body.int("id")
        val emoji = body.str("emoji")?.trim()?.takeIf { it.isNotEmpty() && it.length <= 16 }
            ?: throw StubError(400, "Эмоҷи нодуруст аст")
        val m = messages[id]?.takeIf { shown(it, user) } ?: throw StubError(404, "Паём ёфт нашуд")
        val users = m.reactions.getOrPut(emoji) { LinkedHashSet() }
        if (!users.remove(user.id)) users += user.id
        if (users.isEmpty()) m.reactions.remove(emoji)
        m.changed = ++rev
        return okWith("id" to JsonPrimitive(id), "reactions" to reactionsJson(m, user))
    }

    // MessageResponse: the author's own message becomes a tombstone for pollers.
    private fun delete(req: StubRequest): JsonElement {
        req.allow("POST")
        val user = stub.requireUser(req)
        val m = messages[req.json().int("id")]?.takeIf { !gone(it) } ?: throw StubError(404, "Паём ёфт нашуд")
        if (m.userId != user.id) throw StubError(403, "Шумо танҳо паёми худро ҳазф карда метавонед")
        m.deleted = true
        m.changed = ++rev
        return okWith("message" to JsonPrimitive("Паём ҳазф шуд"))
    }

    // The uploaded file's bytes by message id, with its content type; gone messages are a 404.
    private fun media(req: StubRequest): JsonElement {
        req.allow("GET")
        val m = messages[req.intParam("id", 0)]?.takeIf { !gone(it) }
        val content = m?.content ?: throw StubError(404, "Файл ёфт нашуд")
        throw StubBytes(m.mime ?: CHAT_KIND_MIME[m.kind] ?: "application/octet-stream", content)
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    /** Stores a new message (text unless [make] builds it) and answers ChatSendResponse. */
    private fun post(
        user: StubUser,
        kind: String,
        body: String,
        replyTo: Int?,
        make: ((Int) -> StubChatMessage)? = null,
    ): JsonElement {
        if (!user.canComment) throw StubError(403, "Навиштан барои шумо маҳдуд шудааст")
        if (body.length > CHAT_TEXT_MAX) throw StubError(400, "Паём аз $CHAT_TEXT_MAX аломат зиёд аст")
        val id = (messages.keys.maxOrNull() ?: 0) + 1
        val m = make?.invoke(id) ?: StubChatMessage(
            id = id, userId = user.id, kind = kind, body = body,
            createdAt = Instant.now().truncatedTo(ChronoUnit.SECONDS), replyTo = replyTo,
        )
        messages[id] = m
        user.stats["messages"] = (user.stats["messages"] ?: 0) + 1
        return okWith("item" to toJson(m, user))
    }

    /** The replied message's id; 0 or blank is none, a message the user cannot see is a 404. */
    private fun replyTo(raw: String?, user: StubUser): Int? {
        val id = raw?.trim()?.takeIf { it.isNotEmpty() }?.let { it.toIntOrNull() ?: throw StubError(400, "Майдони reply_to нодуруст аст") }
        if (id == null || id == 0) return null
        if (messages[id]?.let { shown(it, user) } != true) throw StubError(404, "Паём ёфт нашуд")
        return id
    }

    /** Deleted, hidden by reports, or its author's account gone. */
    private fun gone(m: StubChatMessage) = m.deleted || reports.isHidden("chat", m.id) || m.userId !in stub.users

    private fun shown(m: StubChatMessage, viewer: StubUser?) = !gone(m) && viewer?.blocked?.contains(m.userId) != true

    /** ChatMessage. */
    private fun toJson(m: StubChatMessage, viewer: StubUser?): JsonObject = buildJsonObject {
        put("id", m.id)
        put("kind", m.kind)
        put("body", m.body)
        put("media", m.media)
        put("mime", m.mime)
        put("duration", m.duration)
        put("created_at", m.createdAt.toString())
        put("mine", viewer?.id == m.userId)
        put("can_delete", viewer?.id == m.userId)
        put("user", stub.users[m.userId]?.toCommentUser() ?: JsonNull)
        // ChatReplyRef; a removed original keeps its place with an empty body.
        put("reply", m.replyTo?.let { messages[it] }?.let { r ->
            buildJsonObject {
                put("id", r.id)
                put("kind", r.kind)
                put("body", if (gone(r)) "" else r.body)
                put("full_name", stub.users[r.userId]?.fullName.orEmpty())
            }
        } ?: JsonNull)
        put("reactions", reactionsJson(m, viewer))
    }

    /** ChatReaction list; reactions of deleted accounts no longer count. */
    private fun reactionsJson(m: StubChatMessage, viewer: StubUser?): JsonArray = JsonArray(
        m.reactions.mapNotNull { (emoji, ids) ->
            val count = ids.count { it in stub.users }
            if (count == 0) return@mapNotNull null
            buildJsonObject {
                put("emoji", emoji)
                put("count", count)
                put("mine", viewer != null && viewer.id in ids)
            }
        },
    )
}
