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
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Thrown by a handler to answer {"ok":false,"error":message} with the given HTTP status. */
class StubError(val status: Int, message: String) : RuntimeException(message)

/** One request as the handlers see it. */
class StubRequest(
    val method: String,
    val query: Map<String, String>,
    /** The Bearer token from the Authorization header; null for a guest. */
    val token: String?,
    private val body: String,
) {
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
}

/** The text of a string or number field; null when absent or JSON null. */
fun JsonObject.str(key: String): String? =
    (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

/** {"ok":false,"error":message}, the body of every failed answer. */
fun errorJson(message: String): JsonObject = buildJsonObject {
    put("ok", false)
    put("error", message)
}

class StubServer(val dataDir: File) {
    private var server: HttpServer? = null
    private val lock = Any()
    private val handlers: Map<String, (StubRequest) -> JsonElement> = Handlers(this).all()

    /** Push tokens sent to push_register.php, each with the session token it came with. */
    internal val pushTokens = LinkedHashMap<String, String?>()

    /** Favourite teams per session token, each list seeded from data/favorites.json. */
    internal val favorites = HashMap<String, MutableList<JsonObject>>()

    /** Per session token, the highest notification id marked read. */
    internal val notificationsReadUpTo = HashMap<String, Int>()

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
        val (status, body) = try {
            if (handler == null) throw StubError(404, "no such script: $path")
            val request = StubRequest(
                method = exchange.requestMethod.uppercase(),
                query = parseQuery(exchange.requestURI.rawQuery),
                token = bearer(exchange.requestHeaders.getFirst("Authorization")),
                body = exchange.requestBody.readBytes().toString(Charsets.UTF_8),
            )
            // One request at a time, so handlers share the in-memory state without races.
            200 to synchronized(lock) { handler(request) }
        } catch (e: StubError) {
            e.status to errorJson(e.message ?: "error")
        } catch (e: Exception) {
            500 to errorJson("stub failure: $e")
        }
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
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
