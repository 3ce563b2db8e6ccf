// The stand-in's match scripts: matches by date, the live matches and the live board (main leagues
// from data/matches.json, extra leagues from data/matches_extra.json), match detail and analysis
// (data/match_details.json by match id) of those and of the league fixtures, the prediction poll
// (data/predictions.json holds earlier votes; users' picks are kept in memory), referees
// (data/referees.json) and venues (data/venues.json). A seed match has "day" (days from the
// stand-in's today) and "time" (its local kick-off, HH:mm) instead of utcDate, which is filled at
// request time, so the data fits any day; "referee_id" links its referee and its "venue" name its
// venue.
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
import kotlinx.serialization.json.put

private const val MAIN = "matches"
private const val EXTRA = "matches_extra"
private val LIVE = setOf("IN_PLAY", "PAUSED")
private val NOT_STARTED = setOf("SCHEDULED", "TIMED")
private val PICKS = listOf("home", "draw", "away")

/** Keys of a seed match that answers leave out. */
private val SEED_KEYS = setOf("day", "time", "referee_id")

/**
 * Where a seed's "day" (days from today) and "time" (its local kick-off, HH:mm) fall: on this
 * machine's calendar and clock. The one rule of every script that serves matches.
 */
internal fun seedKickoff(day: Long, time: LocalTime, today: LocalDate = LocalDate.now()): Instant =
    today.plusDays(day).atTime(time).atZone(ZoneId.systemDefault()).toInstant()

/** The seed matches of data/FILE.json, placed by [seedKickoff]. */
internal fun StubServer.seedMatches(file: String, today: LocalDate = LocalDate.now()): List<SeedMatch> =
    dataList(file).map { o ->
        val day = o.str("day")?.toLongOrNull()
        val time = o.str("time")?.let { runCatching { LocalTime.parse(it) }.getOrNull() }
        if (o.str("id").isNullOrBlank() || day == null || time == null) {
            throw StubError(500, "data file $file.json: each match needs id, day and time (HH:mm)")
        }
        SeedMatch(o, day, seedKickoff(day, time, today))
    }

/** A seed match placed on the calendar. */
internal class SeedMatch(val data: JsonObject, val day: Long, val kickoff: Instant) {
    val id: String get() = data.str("id").orEmpty()
    val status: String? get() = data.str("status")
    val homeId: String? get() = (data["homeTeam"] as? JsonObject)?.str("id")
    val awayId: String? get() = (data["awayTeam"] as? JsonObject)?.str("id")

    /** The full-time goals (home, away), or null before a score exists. */
    val goals: Pair<Int, Int>? get() {
        val ft = (data["score"] as? JsonObject)?.get("fullTime") as? JsonObject ?: return null
        val home = ft.str("home")?.toIntOrNull() ?: return null
        return home to (ft.str("away")?.toIntOrNull() ?: return null)
    }

    /** Match DTO. */
    fun toJson(): JsonObject = JsonObject(
        data.filterKeys { it !in SEED_KEYS } + ("utcDate" to JsonPrimitive(kickoff.toString())),
    )
}

internal class MatchHandlers(private val stub: StubServer) {

    /** Prediction picks by match id: user id -> "home", "draw" or "away". */
    private val picks = HashMap<String, LinkedHashMap<Int, String>>()

    /** The league fixtures, which open in match detail too. */
    private val leagues = LeagueHandlers(stub)

    fun all(): Map<String, (StubRequest) -> JsonElement> = mapOf(
        "matches.php" to { req -> byDate(req, MAIN) },
        "matches_extra.php" to { req -> byDate(req, EXTRA) },
        "live_today.php" to { req -> board(req, MAIN) },
        "live_extra.php" to { req -> board(req, EXTRA) },
        "matches_live.php" to ::live,
        "match.php" to ::match,
        "match_analysis.php" to ::matchAnalysis,
        "prediction.php" to ::prediction,
        "referee.php" to ::referee,
        "venue.php" to ::venue,
    )

    // MatchesResponse: the file's matches on the given date (default today), by kick-off.
    private fun byDate(req: StubRequest, file: String): JsonElement {
        req.allow("GET")
        val today = LocalDate.now()
        val date = req.param("date")?.let {
            runCatching { LocalDate.parse(it.trim()) }.getOrNull() ?: throw StubError(400, "Санаи нодуруст: $it")
        } ?: today
        val day = ChronoUnit.DAYS.between(today, date)
        val items = stub.seedMatches(file, today).filter { it.day == day }.sortedBy { it.kickoff }.map { it.toJson() }
        return okWith("date" to JsonPrimitive(date.toString()), "items" to JsonArray(items))
    }

    // LiveTodayResponse: the file's matches in play, and today's not yet started.
    private fun board(req: StubRequest, file: String): JsonElement {
        req.allow("GET")
        val matches = stub.seedMatches(file).sortedBy { it.kickoff }
        return okWith(
            "live" to JsonArray(matches.filter { it.status in LIVE }.map { it.toJson() }),
            "upcoming" to JsonArray(matches.filter { it.day == 0L && it.status in NOT_STARTED }.map { it.toJson() }),
        )
    }

    // LiveMatchesResponse: the matches in play of both files, by kick-off.
    private fun live(req: StubRequest): JsonElement {
        req.allow("GET")
        val live = (stub.seedMatches(MAIN) + stub.seedMatches(EXTRA)).filter { it.status in LIVE }.sortedBy { it.kickoff }
        return okWith("items" to JsonArray(live.map { it.toJson() }))
    }

    // MatchDetailResponse: the match, its details if the data has them, and past meetings.
    private fun match(req: StubRequest): JsonElement {
        req.allow("GET")
        val m = find(req.param("match_id"))
        val details = details(m)
        val h2h = allMatches()
            .filter { it.id != m.id && it.status == "FINISHED" && setOf(it.homeId, it.awayId) == setOf(m.homeId, m.awayId) }
            .sortedByDescending { it.kickoff }
            .take(10)
        return okWith(
            "match" to m.toJson(),
            "events" to (details["events"] ?: JsonArray(emptyList())),
            "statistics" to (details["statistics"] ?: JsonNull),
            "lineups" to lineups(details["lineups"] as? JsonObject),
            "head_to_head" to JsonArray(h2h.map { it.toJson() }),
            "referee" to refereeLite(m),
            "venue" to venueLite(m),
            "has_analysis" to JsonPrimitive(details["analysis"] is JsonObject),
        )
    }

    // MatchAnalysisResponse: the seed's shots and momentum, with xG totals and the xG timeline
    // summed from the shots.
    private fun matchAnalysis(req: StubRequest): JsonElement {
        req.allow("GET")
        val m = find(req.param("match_id"))
        val seed = details(m)["analysis"] as? JsonObject
        return okWith(
            "match_id" to JsonPrimitive(m.id),
            "status" to JsonPrimitive(m.status),
            "has_analysis" to JsonPrimitive(seed != null),
            "analysis" to (seed?.let { analysis(it) } ?: JsonNull),
            "referee" to refereeLite(m),
            "venue" to venueLite(m),
        )
    }

    // PredictionResponse. GET: the shares; POST {match_id, pick}: the user's pick (one per user,
    // may change) until kick-off, then the shares.
    private fun prediction(req: StubRequest): JsonElement {
        req.allow("GET", "POST")
        val posting = req.method == "POST"
        val user = if (posting) stub.requireUser(req) else stub.userFor(req)
        val body = if (posting) req.json() else null
        val m = find(if (posting) body?.str("match_id") else req.param("match_id"))
        val open = m.status in NOT_STARTED
        val votes = picks.getOrPut(m.id) { LinkedHashMap() }
        if (posting && user != null) {
            val pick = body?.str("pick")?.takeIf { it in PICKS } ?: throw StubError(400, "Интихоби нодуруст")
            if (!open) throw StubError(409, "Бозӣ сар шуд — овоздиҳӣ баста аст")
            // A first pick on a match counts once in the user's profile stats.
            if (votes.put(user.id, pick) == null) user.stats["predictions"] = (user.stats["predictions"] ?: 0) + 1
        }
        val earlier = stub.dataObject("predictions")[m.id] as? JsonObject
        val counts = PICKS.map { p -> (earlier?.str(p)?.toIntOrNull() ?: 0) + votes.values.count { it == p } }
        val shares = percents(counts)
        val result = m.goals?.takeIf { m.status == "FINISHED" }?.let { (home, away) ->
            when {
                home > away -> "home"
                home < away -> "away"
                else -> "draw"
            }
        }
        return buildJsonObject {
            put("ok", true)
            PICKS.forEachIndexed { i, p -> put(p, counts[i]) }
            put("total", counts.sum())
            PICKS.forEachIndexed { i, p -> put("${p}_pct", shares[i]) }
            put("my_pick", user?.let { votes[it.id] })
            put("open", open)
            put("result", result)
            put("logged_in", user != null)
        }
    }

    // RefereeResponse: the referee's season figures, averages per match, and the latest matches they
    // refereed (started ones, newest first).
    private fun referee(req: StubRequest): JsonElement {
        req.allow("GET")
        val id = req.param("id")?.trim() ?: throw StubError(400, "Рақами ҳакам лозим аст")
        val limit = req.intParam("limit", 10).coerceIn(1, 50)
        val seed = stub.dataList("referees").firstOrNull { it.str("id") == id }
            ?: throw StubError(404, "Ҳакам ёфт нашуд")
        val games = seed.str("matches")?.toIntOrNull() ?: 0
        fun avg(key: String) = seed.str(key)?.toDoubleOrNull()?.takeIf { games > 0 }?.let { round2(it / games) }
        val referee = buildJsonObject {
            put("id", id)
            put("name", seed.str("name"))
            put("country", seed.str("country"))
            put("matches", games)
            put("total_yellow_cards", seed.str("total_yellow_cards")?.toIntOrNull())
            put("total_red_cards", seed.str("total_red_cards")?.toIntOrNull())
            put("avg_yellow_per_match", avg("total_yellow_cards"))
            put("avg_red_per_match", avg("total_red_cards"))
            put("avg_goals_per_match", avg("total_goals"))
            put("avg_fouls_per_match", avg("total_fouls"))
            put("career_games", seed.str("career_games")?.toIntOrNull())
        }
        val matches = allMatches()
            .filter { it.data.str("referee_id") == id && it.status !in NOT_STARTED }
            .sortedByDescending { it.kickoff }
            .take(limit)
        return okWith("referee" to referee, "matches" to JsonArray(matches.map { it.toJson() }))
    }

    // VenueResponse: the venue with its home team from data/teams.json.
    private fun venue(req: StubRequest): JsonElement {
        req.allow("GET")
        val id = req.param("id")?.trim() ?: throw StubError(400, "Рақами варзишгоҳ лозим аст")
        val seed = stub.dataList("venues").firstOrNull { it.str("id") == id }
            ?: throw StubError(404, "Варзишгоҳ ёфт нашуд")
        val team = stub.dataList("teams").firstOrNull { it.str("id") == seed.str("home_team_id") }
        val home = team?.let { t -> buildJsonObject { for (key in listOf("id", "name", "crest")) put(key, t.str(key)) } }
        return okWith("venue" to JsonObject(seed - "home_team_id" + ("home_team" to (home ?: JsonNull))))
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    /** The matches of both files, then the league fixtures (LeagueHandlers') that neither holds. */
    private fun allMatches(): List<SeedMatch> {
        val listed = stub.seedMatches(MAIN) + stub.seedMatches(EXTRA)
        val ids = listed.map { it.id }.toSet()
        val today = LocalDate.now()
        return listed + leagues.fixtureMatches().filter { it.str("id") !in ids }.map { m ->
            val kickoff = Instant.parse(m.str("utcDate"))
            SeedMatch(m, ChronoUnit.DAYS.between(today, kickoff.atZone(ZoneId.systemDefault()).toLocalDate()), kickoff)
        }
    }

    private fun find(id: String?): SeedMatch {
        val key = id?.trim()?.takeIf { it.isNotEmpty() } ?: throw StubError(400, "Рақами бозӣ лозим аст")
        return allMatches().firstOrNull { it.id == key } ?: throw StubError(404, "Бозӣ ёфт нашуд")
    }

    private fun details(m: SeedMatch): JsonObject =
        stub.dataObject("match_details")[m.id] as? JsonObject ?: JsonObject(emptyMap())

    /** MatchLineups; a player without name_candidates gets his name, so assists find him. */
    private fun lineups(seed: JsonObject?): JsonElement {
        seed ?: return JsonNull
        fun players(list: JsonElement?) = JsonArray(
            (list as? JsonArray).orEmpty().map { p ->
                val o = p as? JsonObject ?: return@map p
                if ("name_candidates" in o || o.str("player") == null) o
                else JsonObject(o + ("name_candidates" to JsonArray(listOf(JsonPrimitive(o.str("player"))))))
            },
        )
        return JsonObject(
            seed.mapValues { (_, side) ->
                val s = side as? JsonObject ?: return@mapValues side
                JsonObject(s + ("starting_xi" to players(s["starting_xi"])) + ("bench" to players(s["bench"])))
            },
        )
    }

    /** MatchAnalysis from the seed, with xg/xgot totals and cumulative xG after each shot. */
    private fun analysis(seed: JsonObject): JsonObject {
        val shots = (seed["shots"] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }
        fun JsonObject.num(key: String) = str(key)?.toDoubleOrNull() ?: 0.0
        fun JsonObject.isHome() = (str("side") ?: "home") == "home"
        fun total(home: Boolean, key: String) = round2(shots.filter { it.isHome() == home }.sumOf { it.num(key) })
        // Added time sits within its minute: 45+2 is 45.2.
        fun minute(s: JsonObject) = s.num("minute") + s.num("added") / 10
        var home = 0.0
        var away = 0.0
        val timeline = listOf(xgPoint(0.0, 0.0, 0.0)) + shots.sortedBy { minute(it) }.map { s ->
            if (s.isHome()) home += s.num("xg") else away += s.num("xg")
            xgPoint(minute(s), home, away)
        }
        return JsonObject(
            seed + mapOf(
                "xg_home" to JsonPrimitive(total(true, "xg")),
                "xg_away" to JsonPrimitive(total(false, "xg")),
                "xgot_home" to JsonPrimitive(total(true, "xgot")),
                "xgot_away" to JsonPrimitive(total(false, "xgot")),
                "xg_per_minute" to JsonArray(timeline),
            ),
        )
    }

    private fun xgPoint(m: Double, home: Double, away: Double) = buildJsonObject {
        put("m", m)
        put("cum_home", round2(home))
        put("cum_away", round2(away))
    }

    private fun refereeLite(m: SeedMatch): JsonElement {
        val id = m.data.str("referee_id") ?: return JsonNull
        val seed = stub.dataList("referees").firstOrNull { it.str("id") == id } ?: return JsonNull
        return buildJsonObject {
            put("id", id)
            put("name", seed.str("name"))
            put("country", seed.str("country"))
        }
    }

    private fun venueLite(m: SeedMatch): JsonElement {
        val name = m.data.str("venue") ?: return JsonNull
        val seed = stub.dataList("venues").firstOrNull { it.str("name") == name } ?: return JsonNull
        return buildJsonObject {
            put("id", seed.str("id"))
            put("name", name)
        }
    }

    /** Whole percentages summing to 100 (largest remainders round up); all 0 without votes. */
    private fun percents(counts: List<Int>): List<Int> {
        val total = counts.sum()
        if (total == 0) return counts.map { 0 }
        val exact = counts.map { it * 100.0 / total }
        val shares = exact.map { it.toInt() }.toMutableList()
        exact.indices.sortedByDescending { exact[it] - shares[it] }.take(100 - shares.sum()).forEach { shares[it]++ }
        return shares
    }

    private fun round2(v: Double): Double = Math.round(v * 100) / 100.0
}
