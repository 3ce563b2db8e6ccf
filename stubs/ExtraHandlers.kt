// The stand-in's widget, feedback and update-file scripts. widget.php reads the matches of
// data/matches.json and data/matches_extra.json, placed on the calendar by seedMatches
// ("day" from today, local "time" HH:mm). feedback.php starts from data/feedback.json (tickets with
// "id", "user_id", "type", "message", "status", optional "reply", "created_at", "replied_at",
// "contact", "app_version", "device"); new tickets live in memory.
package cc.cd.futbolizinda.stubs

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private const val WIDGET_MAX = 5
private val WIDGET_LIVE = setOf("IN_PLAY", "PAUSED")
private val WIDGET_NOT_STARTED = setOf("SCHEDULED", "TIMED")
private val HH_MM = DateTimeFormatter.ofPattern("HH:mm")
private val DD_MM = DateTimeFormatter.ofPattern("dd.MM")

/** The UI's bounds on a feedback message (trimmed), FeedbackFormContent's. */
private const val FEEDBACK_MIN = 5
private const val FEEDBACK_MAX = 2000

/** Feedback types the app offers, with their labels. */
private val FEEDBACK_TYPES = mapOf(
    "bug" to "Хато / мушкилот",
    "idea" to "Пешниҳод",
    "question" to "Савол",
    "other" to "Дигар",
)

private class StubTicket(
    val id: Int,
    val userId: Int,
    val type: String,
    val message: String,
    val createdAt: String,
    var status: String = "new",
    var reply: String? = null,
    var repliedAt: String? = null,
    val contact: String? = null,
    val appVersion: String? = null,
    val device: String? = null,
) {
    /** FeedbackItem. */
    fun toJson(): JsonObject = buildJsonObject {
        put("id", id)
        put("type", type)
        put("type_label", FEEDBACK_TYPES[type] ?: FEEDBACK_TYPES.getValue("other"))
        put("message", message)
        put("status", status)
        put("reply", reply)
        put("replied_at", repliedAt)
        put("created_at", createdAt)
    }
}

internal class ExtraHandlers(private val stub: StubServer) {

    /** Feedback tickets, oldest first, seeded from data/feedback.json. */
    private val tickets: MutableList<StubTicket> by lazy {
        stub.dataList("feedback").map { o ->
            val id = o.str("id")?.toIntOrNull() ?: throw StubError(500, "data file feedback.json: bad id")
            StubTicket(
                id = id,
                userId = o.str("user_id")?.toIntOrNull() ?: throw StubError(500, "feedback.json #$id: bad user_id"),
                type = o.str("type")?.takeIf { it in FEEDBACK_TYPES } ?: "other",
                message = o.str("message").orEmpty(),
                createdAt = o.str("created_at") ?: Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(),
                status = o.str("status") ?: "new",
                reply = o.str("reply"),
                repliedAt = o.str("replied_at"),
                contact = o.str("contact"),
                appVersion = o.str("app_version"),
                device = o.str("device"),
            )
        }.sortedBy { it.id }.toMutableList()
    }

    fun all(): Map<String, (StubRequest) -> JsonElement> = mapOf(
        "widget.php" to ::widget,
        "feedback.php" to ::feedback,
        "update_file.php" to { req -> UpdateFiles(stub).serve(req) },
    )

    // WidgetResponse: the live and next matches of the given teams (ids, comma-separated), live
    // first, then by kick-off; times in the user's time zone, else this machine's.
    private fun widget(req: StubRequest): JsonElement {
        req.allow("GET")
        val teams = req.param("teams")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.toSet().orEmpty()
        val zone = stub.userFor(req)?.timezone?.let { runCatching { ZoneId.of(it) }.getOrNull() } ?: ZoneId.systemDefault()
        val today = LocalDate.now()
        val items = (matches("matches", today) + matches("matches_extra", today))
            .filter { (m, _) -> m.str("status").let { it in WIDGET_LIVE || it in WIDGET_NOT_STARTED } }
            .filter { (m, _) -> m.teamId("homeTeam") in teams || m.teamId("awayTeam") in teams }
            .sortedWith(compareBy({ (m, _) -> m.str("status") !in WIDGET_LIVE }, { (_, kickoff) -> kickoff }))
            .take(WIDGET_MAX)
            .map { (m, kickoff) -> widgetMatch(m, kickoff, zone) }
        return buildJsonObject {
            put("ok", true)
            put("title", "Бозиҳои дастаҳои шумо")
            put("items", JsonArray(items))
            put("updated", Instant.now().atZone(zone).format(HH_MM))
        }
    }

    // GET: FeedbackListResponse, the user's tickets newest first. POST FeedbackRequest: a new ticket.
    private fun feedback(req: StubRequest): JsonElement {
        req.allow("GET", "POST")
        val user = stub.requireUser(req)
        if (req.method == "GET") {
            val mine = tickets.filter { it.userId == user.id }.sortedByDescending { it.id }
            return buildJsonObject {
                put("ok", true)
                put("items", JsonArray(mine.map { it.toJson() }))
            }
        }
        val body = req.json()
        val type = body.str("type")?.trim()?.takeIf { it in FEEDBACK_TYPES } ?: throw StubError(400, "Навъи муроҷиат нодуруст аст")
        val message = body.str("message")?.trim().orEmpty()
        if (message.length < FEEDBACK_MIN) throw StubError(400, "Хабар хеле кӯтоҳ аст (камаш $FEEDBACK_MIN аломат)")
        if (message.length > FEEDBACK_MAX) throw StubError(400, "Хабар аз $FEEDBACK_MAX аломат зиёд аст")
        fun opt(key: String, max: Int) = body.str(key)?.trim()?.takeIf { it.isNotEmpty() }?.take(max)
        val ticket = StubTicket(
            id = (tickets.maxOfOrNull { it.id } ?: 0) + 1,
            userId = user.id,
            type = type,
            message = message,
            createdAt = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(),
            contact = opt("contact", 200),
            appVersion = opt("app_version", 32),
            device = opt("device", 150),
        )
        tickets += ticket
        stub.mail("feedback #${ticket.id} from @${user.username} (${ticket.type}): ${ticket.message}")
        return buildJsonObject {
            put("ok", true)
            put("id", ticket.id)
            put("message", "Муроҷиат қабул шуд")
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    /** The matches of data/FILE.json with their kick-offs, placed as MatchHandlers places them. */
    private fun matches(file: String, today: LocalDate): List<Pair<JsonObject, Instant>> =
        stub.seedMatches(file, today).map { it.data to it.kickoff }

    /** WidgetMatch: live ones carry the score and minute, the rest their day. */
    private fun widgetMatch(m: JsonObject, kickoff: Instant, zone: ZoneId): JsonObject {
        val status = m.str("status").orEmpty()
        val live = status in WIDGET_LIVE
        val ft = (m["score"] as? JsonObject)?.get("fullTime") as? JsonObject
        val score = ft?.str("home")?.let { home -> ft.str("away")?.let { "$home - $it" } }
        val date = kickoff.atZone(zone).toLocalDate()
        val label = when {
            status == "PAUSED" -> "Танаффус"
            live -> m.str("minute")?.let { "$it'" } ?: "Зинда"
            date == LocalDate.now(zone) -> "Имрӯз"
            date == LocalDate.now(zone).plusDays(1) -> "Фардо"
            else -> date.format(DD_MM)
        }
        return buildJsonObject {
            put("id", m.str("id"))
            put("home", widgetTeam(m["homeTeam"]))
            put("away", widgetTeam(m["awayTeam"]))
            put("status", status)
            put("live", live)
            put("score", if (live) score else null)
            put("time", kickoff.atZone(zone).format(HH_MM))
            put("label", label)
            put("league", (m["competition"] as? JsonObject)?.str("name").orEmpty())
        }
    }

    /** WidgetTeam. */
    private fun widgetTeam(team: JsonElement?): JsonObject {
        val t = team as? JsonObject ?: JsonObject(emptyMap())
        return buildJsonObject {
            put("id", t.str("id").orEmpty())
            put("name", t.str("name").orEmpty())
            put("crest", t.str("crest").orEmpty())
        }
    }

    private fun JsonObject.teamId(key: String): String? = (this[key] as? JsonObject)?.str("id")
}
