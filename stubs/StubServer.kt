// A stand-in for the site's API (the *.php scripts the app calls under BuildConfig.API_BASE_URL),
// serving on this machine at 127.0.0.1; it is not the real backend. Answers come from the JSON
// seed data in stubs/data/ (or the folder named by the system property stubs.data or the env
// STUBS_DATA) and from what clients posted before, kept in memory only.
package cc.cd.futbolizinda.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put

/** Thrown by a handler to answer {"ok":false,"error":message} with the given HTTP status. */
class StubError(val status: Int, message: String) : RuntimeException(message)

/** Thrown by a handler to answer raw bytes (a file) with status 200 and this Content-Type. */
class StubBytes(val contentType: String, val bytes: ByteArray) : RuntimeException(null, null, false, false)

/** One request as the handlers see it. */
class StubRequest(
    val method: String,
    val query: Map<String, String>,
    /** The Bearer token from the Authorization header; null for a guest. */
    val token: String?,
    /** The body exactly as sent. */
    val bytes: ByteArray = ByteArray(0),
    /** The Content-Type header, which tells a multipart body from an urlencoded one. */
    val contentType: String? = null,
    /** The API's absolute base as the client reached it, e.g. "http://127.0.0.1:8080/api/". */
    val baseUrl: String = "/api/",
) {
    private val body: String by lazy { bytes.toString(Charsets.UTF_8) }

    /** A query parameter, or null when it is absent or blank. */
    fun param(name: String): String? = query[name]?.takeIf { it.isNotBlank() }

    /** An integer query parameter; absent gives the default, anything but a number is a 400. */
    fun intParam(name: String, default: Int): Int {
        val raw = param(name) ?: return default
        return raw.trim().toIntOrNull() ?: throw StubError(400, "$name must be a number")
    }

    /** The body as a JSON object; an empty body reads as {}. */
    fun json(): JsonObject {
        if (body.isBlank()) return JsonObject(emptyMap())
        val parsed = try {
            Json.parseToJsonElement(body)
        } catch (e: Exception) {
            throw StubError(400, "body is not JSON")
        }
        return parsed as? JsonObject ?: throw StubError(400, "body must be a JSON object")
    }

    /** The fields of a form body, urlencoded or multipart; a file part gives its file name. */
    fun form(): Map<String, String> {
        if (!isMultipart) return StubServer.parseQuery(body)
        return parts().associate { it.name to (it.fileName ?: it.content.toString(Charsets.UTF_8)) }
    }

    /** The raw content of the multipart part NAME (the last one if repeated); null when absent. */
    fun file(name: String): ByteArray? =
        if (isMultipart) parts().lastOrNull { it.name == name }?.content else null

    private val isMultipart get() = contentType.orEmpty().startsWith("multipart/", ignoreCase = true)

    private class Part(val name: String, val fileName: String?, val content: ByteArray)

    /** The multipart parts; ISO-8859-1 maps each byte to one char, so contents stay exact. */
    private fun parts(): List<Part> {
        val boundary = contentType.orEmpty().substringAfter("boundary=", "").substringBefore(';').trim('"', ' ')
            .takeIf { it.isNotEmpty() } ?: throw StubError(400, "multipart boundary missing")
        fun utf8(latin: String) = latin.toByteArray(Charsets.ISO_8859_1).toString(Charsets.UTF_8)
        return String(bytes, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = PART_NAME.find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            Part(
                name = utf8(name),
                fileName = PART_FILE.find(head)?.groupValues?.get(1)?.let { utf8(it) },
                content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1),
            )
        }
    }

    private companion object {
        val PART_NAME = Regex("\\bname=\"([^\"]*)\"")
        val PART_FILE = Regex("\\bfilename=\"([^\"]*)\"")
    }
}

/**
 * One account of the stand-in, seeded from data/users.json or registered. Its JSON forms follow
 * UserDto (the signed-in user), CommentUser (an author in comments, chat and block lists) and
 * PublicUser (user.php).
 */
internal class StubUser(
    val id: Int,
    var fullName: String,
    var username: String,
    var password: String,
    var email: String? = null,
    var emailVerified: Boolean = false,
    /** An e-mail waiting for its code; it becomes [email] once confirmed. */
    var emailPending: String? = null,
    var role: String = "user",
    var verified: Boolean = false,
    var canComment: Boolean = true,
    var avatar: String? = null,
    /** A FavTeamRef object {team_id, team_name, crest}, or null. */
    var favTeam: JsonObject? = null,
    var timezone: String? = null,
    val joined: String = java.time.LocalDate.now().toString(),
) {
    /** Ids of the users this one blocked. */
    val blocked = LinkedHashSet<Int>()

    /** PublicUserStats counters by JSON key (comments, likes, quiz_points...); scripts may add. */
    val stats = LinkedHashMap<String, Int>()

    val isAdmin: Boolean get() = role == "admin" || role == "superadmin"

    /** UserDto. */
    fun toJson(): JsonObject = buildJsonObject {
        put("id", id)
        put("full_name", fullName)
        put("username", username)
        put("avatar", avatar)
        put("role", role)
        put("can_comment", canComment)
        put("fav_team", favTeam ?: JsonNull)
    }

    /** CommentUser. */
    fun toCommentUser(): JsonObject = buildJsonObject {
        put("id", id)
        put("full_name", fullName)
        put("username", username)
        put("avatar", avatar)
        put("is_admin", isAdmin)
        put("is_verified", verified)
        put("fav_team", favTeam ?: JsonNull)
    }

    /** PublicUser, with every PublicUserStats counter present. */
    fun toPublic(): JsonObject = JsonObject(
        toCommentUser() + mapOf(
            "joined" to JsonPrimitive(joined),
            "stats" to buildJsonObject { for (key in STAT_KEYS) put(key, stats[key] ?: 0) },
        ),
    )

    companion object {
        val STAT_KEYS = listOf(
            "comments", "likes", "messages", "predictions", "quiz_points", "duels", "duel_wins", "duel_losses",
        )

        /** A user from a data/users.json entry; id, username and password are required. */
        fun fromSeed(o: JsonObject): StubUser {
            fun need(key: String) = o.str(key)?.takeIf { it.isNotBlank() }
                ?: throw StubError(500, "data file users.json: an entry lacks $key")
            val email = o.str("email")?.takeIf { it.isNotBlank() }
            return StubUser(
                id = need("id").toIntOrNull() ?: throw StubError(500, "data file users.json: bad id"),
                fullName = o.str("full_name").orEmpty(),
                username = need("username").lowercase(),
                password = need("password"),
                email = email?.lowercase(),
                emailVerified = o.str("email_verified")?.toBooleanStrictOrNull() ?: (email != null),
                role = o.str("role") ?: "user",
                verified = o.str("verified")?.toBooleanStrictOrNull() ?: false,
                canComment = o.str("can_comment")?.toBooleanStrictOrNull() ?: true,
                avatar = o.str("avatar"),
                favTeam = o["fav_team"] as? JsonObject,
                timezone = o.str("timezone"),
                joined = o.str("joined") ?: java.time.LocalDate.now().toString(),
            ).apply {
                (o["stats"] as? JsonObject)?.forEach { (key, value) ->
                    (value as? JsonPrimitive)?.content?.toIntOrNull()?.let { stats[key] = it }
                }
            }
        }
    }
}

/** The text of a string or number field; null when absent or JSON null. */
fun JsonObject.str(key: String): String? =
    (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

/** An integer field; missing or not a number is a 400. */
fun JsonObject.int(key: String): Int =
    (this[key] as? JsonPrimitive)?.intOrNull ?: throw StubError(400, "Майдони $key нодуруст аст")

/** {"ok":true} followed by the given fields. */
fun okWith(vararg fields: Pair<String, JsonElement>): JsonObject = buildJsonObject {
    put("ok", true)
    for ((key, value) in fields) put(key, value)
}

/** A request by another HTTP method than [methods] is a 405. */
fun StubRequest.allow(vararg methods: String) {
    if (method !in methods) throw StubError(405, "Усули $method иҷозат нест")
}

/** {"ok":false,"error":message}, the body of every failed answer. */
fun errorJson(message: String): JsonObject = buildJsonObject {
    put("ok", false)
    put("error", message)
}

class StubServer(val dataDir: File) {
    private var server: HttpServer? = null
    private val lock = Any()
    /** The scripts by name; a test may take one away to see the app do without it. */
    internal val handlers: MutableMap<String, (StubRequest) -> JsonElement> = ConcurrentHashMap(
        Handlers(this).all() + AccountHandlers(this).all() + MediaHandlers(this).all() +
            MatchHandlers(this).all() + LeagueHandlers(this).all() + CommentHandlers(this).all() +
            ChatHandlers(this).all() + QuizHandlers(this).all() + ExtraHandlers(this).all(),
    )
    private val random = SecureRandom()

    /** Push tokens sent to push_register.php, each with the session token it came with. */
    internal val pushTokens = LinkedHashMap<String, String?>()

    /** Favourite teams per session token, each list seeded from data/favorites.json. */
    internal val favorites = HashMap<String, MutableList<JsonObject>>()

    /** Per session token, the highest notification id marked read. */
    internal val notificationsReadUpTo = HashMap<String, Int>()

    /** Accounts by id, seeded from data/users.json on first use; registering adds more. */
    internal val users: MutableMap<Int, StubUser> by lazy {
        dataList("users").map { StubUser.fromSeed(it) }.associateByTo(LinkedHashMap()) { it.id }
    }

    /** Session token -> user id; login and register add one, logout drops it. */
    internal val sessions = HashMap<String, Int>()

    /** The user of the request's session token; null for a guest or an unknown token. */
    internal fun userFor(req: StubRequest): StubUser? = req.token?.let { sessions[it] }?.let { users[it] }

    /** The user of the request's session token; a guest or an unknown token is a 401. */
    internal fun requireUser(req: StubRequest): StubUser =
        userFor(req) ?: throw StubError(401, "Воридшавӣ лозим аст")

    /** The user with this username (a leading @ is ignored) or e-mail, in any letter case. */
    internal fun findUser(login: String): StubUser? {
        val key = login.trim().removePrefix("@").lowercase()
        if (key.isEmpty()) return null
        return users.values.firstOrNull { it.username == key || it.email == key }
    }

    /** Opens a session for the user and returns its new random token. */
    internal fun newSession(user: StubUser): String {
        val token = ByteArray(20).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        sessions[token] = user.id
        return token
    }

    /** A random numeric code of the given length, e.g. for e-mailed confirmations. */
    internal fun randomDigits(length: Int): String =
        (1..length).joinToString("") { random.nextInt(10).toString() }

    /** Starts serving on 127.0.0.1; port 0 picks a free one. Returns the bound port. */
    fun start(port: Int = 0): Int {
        check(server == null) { "already started" }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { exchange -> exchange.use { handle(it) } }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The lines printed where the real site would send an e-mail, oldest first. */
    val mailLog = mutableListOf<String>()

    /** Prints [line] to the stand-in's log (stderr) for the user to read, and keeps it. */
    internal fun mail(line: String) {
        mailLog += line
        System.err.println(line)
    }

    /** Push tokens registered so far, oldest first. */
    fun registeredPushTokens(): List<String> = synchronized(lock) { pushTokens.keys.toList() }

    /** The parsed data file NAME.json, or null when the data folder has none. */
    fun data(name: String): JsonElement? {
        val file = File(dataDir, "$name.json")
        if (!file.isFile) return null
        return try {
            Json.parseToJsonElement(file.readText())
        } catch (e: Exception) {
            throw StubError(500, "data file $name.json is not valid JSON: ${e.message}")
        }
    }

    /** The data file NAME.json as a list of objects; no file gives an empty list. */
    fun dataList(name: String): List<JsonObject> {
        val element = data(name) ?: return emptyList()
        val list = element as? JsonArray ?: throw StubError(500, "data file $name.json must hold a list")
        return list.map { it as? JsonObject ?: throw StubError(500, "data file $name.json must hold objects") }
    }

    /** The data file NAME.json as one object; no file gives an empty object. */
    fun dataObject(name: String): JsonObject {
        val element = data(name) ?: return JsonObject(emptyMap())
        return element as? JsonObject ?: throw StubError(500, "data file $name.json must hold an object")
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val handler = handlers[path.removePrefix("/api/")].takeIf { path.startsWith("/api/") }
        var type = JSON_TYPE
        val (status, bytes) = try {
            if (handler == null) throw StubError(404, "no such script: $path")
            // The Host header keeps URLs in answers reachable the way the client came in.
            val host = exchange.requestHeaders.getFirst("Host")?.trim()?.takeIf { HOST.matches(it) }
                ?: "127.0.0.1:${exchange.localAddress.port}"
            val request = StubRequest(
                method = exchange.requestMethod.uppercase(),
                query = parseQuery(exchange.requestURI.rawQuery),
                token = bearer(exchange.requestHeaders.getFirst("Authorization")),
                bytes = exchange.requestBody.readBytes(),
                contentType = exchange.requestHeaders.getFirst("Content-Type"),
                baseUrl = "http://$host/api/",
            )
            // One request at a time, so handlers share the in-memory state without races.
            200 to synchronized(lock) { handler(request) }.toString().toByteArray(Charsets.UTF_8)
        } catch (e: StubBytes) {
            type = e.contentType
            200 to e.bytes
        } catch (e: StubError) {
            e.status to errorJson(e.message ?: "error").toString().toByteArray(Charsets.UTF_8)
        } catch (e: Exception) {
            500 to errorJson("stub failure: $e").toString().toByteArray(Charsets.UTF_8)
        }
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        private const val JSON_TYPE = "application/json; charset=utf-8"
        private val HOST = Regex("[A-Za-z0-9.\\-]+(:[0-9]{1,5})?|\\[[0-9A-Fa-f:.]+\\](:[0-9]{1,5})?")

        /** The system property stubs.data, else the env STUBS_DATA, else stubs/data. */
        fun defaultDataDir(): File = File(
            System.getProperty("stubs.data")?.takeIf { it.isNotBlank() }
                ?: System.getenv("STUBS_DATA")?.takeIf { it.isNotBlank() }
                ?: "stubs/data",
        )

        /** Decodes a raw query string into a map; a repeated name keeps its last value. */
        fun parseQuery(raw: String?): Map<String, String> {
            if (raw.isNullOrEmpty()) return emptyMap()
            return raw.split('&').filter { it.isNotEmpty() }.associate { pair ->
                val name = pair.substringBefore('=')
                val value = pair.substringAfter('=', "")
                URLDecoder.decode(name, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
            }
        }

        /** The token of an "Authorization: Bearer TOKEN" header, or null. */
        fun bearer(header: String?): String? {
            val value = header?.trim() ?: return null
            if (!value.startsWith("Bearer ", ignoreCase = true)) return null
            return value.substring(7).trim().takeIf { it.isNotEmpty() }
        }

        /** Starts the server on the port given as the first argument, or a free one. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.let { it.toIntOrNull() ?: error("not a port: $it") } ?: 0
            val dataDir = defaultDataDir()
            val bound = StubServer(dataDir).start(port)
            // The data folder goes to stderr, so stdout holds only the base URL.
            System.err.println("Stand-in API, not the real backend; data: ${dataDir.absolutePath}")
            println("http://127.0.0.1:$bound/api/")
        }
    }
}
