// The stand-in's league, team, player, manager, World Cup and search scripts. Fixtures come from
// data/league_matches.json, each dated by "day" (days from today) and "time", placed as every
// script places seed matches (seedKickoff), so the season stays current on any day; standings
// are counted from its finished fixtures. Teams are data/teams.json overlaid with
// data/teams_detail.json; squads and per-competition season stats come from data/players.json,
// coaches from data/managers.json, the World Cup from data/worldcup.json.
package cc.cd.futbolizinda.stubs

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.Period
import java.time.ZoneOffset
import java.util.Locale
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put

internal class LeagueHandlers(private val stub: StubServer) {

    /** A leaders table of league_stats.php. */
    private class LeaderStat(val key: String, val label: String, val field: String)

    /** A fixture of data/league_matches.json, its kick-off fixed against today's date. */
    private class Fixture(val data: JsonObject, now: Instant) {
        val id = data.str("id") ?: throw StubError(500, "data file league_matches.json: a fixture lacks id")
        val league = data.str("league").orEmpty()
        val matchday = data.intOf("matchday") ?: 0
        val home = data.str("home").orEmpty()
        val away = data.str("away").orEmpty()
        val kickoff: Instant = seedKickoff((data.intOf("day") ?: 0).toLong(), LocalTime.parse(data.str("time") ?: "12:00"))
        private val goals = (data["score"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.intOrNull }
            ?.takeIf { it.size == 2 }

        /** A seed status (a live match) wins; else a past match with a score is FINISHED. */
        val status = data.str("status") ?: if (goals != null && kickoff.isBefore(now)) "FINISHED" else "TIMED"
        val finished get() = status == "FINISHED"

        /** Home and away goals once the match has started. */
        val score = goals?.takeIf { status != "TIMED" && status != "SCHEDULED" }

        /** Player id -> match rating, for the round's best XI. */
        val ratings: Map<String, Double> = (data["ratings"] as? JsonObject).orEmpty()
            .mapNotNull { (id, r) -> (r as? JsonPrimitive)?.doubleOrNull?.let { id to it } }.toMap()

        fun has(team: String) = home == team || away == team
    }

    /** One team's line of the table. */
    private class TableRow(val team: String) {
        var won = 0
        var draw = 0
        var lost = 0
        var goalsFor = 0
        var goalsAgainst = 0
        val played get() = won + draw + lost
        val points get() = won * 3 + draw

        fun add(scored: Int, conceded: Int) {
            goalsFor += scored
            goalsAgainst += conceded
            when {
                scored > conceded -> won++
                scored == conceded -> draw++
                else -> lost++
            }
        }
    }

    fun all(): Map<String, (StubRequest) -> JsonElement> = mapOf(
        "league_matches.php" to ::leagueMatches,
        "standings.php" to ::standings,
        "scorers.php" to ::scorers,
        "league_stats.php" to ::leagueStats,
        "team.php" to ::team,
        "player.php" to ::player,
        "manager.php" to ::manager,
        "worldcup.php" to ::worldCup,
        "search.php" to ::search,
    )

    // LeagueMatchesResponse: one matchday; without one, the first not yet finished (else the last).
    private fun leagueMatches(req: StubRequest): JsonElement {
        req.allow("GET")
        val fixtures = fixtures()
        val league = requireLeague(req, fixtures)
        val own = fixtures.filter { it.league == league }
        val matchdays = own.map { it.matchday }.distinct().sorted()
        val selected = req.number("matchday")
            ?: own.filter { !it.finished }.minOfOrNull { it.matchday }
            ?: matchdays.lastOrNull()
        val teams = teams()
        val leagues = leagues()
        val items = own.filter { it.matchday == selected }.sortedBy { it.kickoff }.map { matchJson(it, teams, leagues) }
        return okWith(
            "league_id" to JsonPrimitive(league),
            "matchdays" to JsonArray(matchdays.map { JsonPrimitive(it) }),
            "selected_matchday" to JsonPrimitive(selected),
            "items" to JsonArray(items),
        )
    }

    // StandingsResponse: the table counted from the league's finished fixtures.
    private fun standings(req: StubRequest): JsonElement {
        req.allow("GET")
        val fixtures = fixtures()
        val league = requireLeague(req, fixtures)
        val teams = teams()
        val rows = table(league, fixtures).mapIndexed { i, row ->
            buildJsonObject {
                put("position", i + 1)
                put("team", teamRef(row.team, teams))
                put("playedGames", row.played)
                put("won", row.won)
                put("draw", row.draw)
                put("lost", row.lost)
                put("goalsFor", row.goalsFor)
                put("goalsAgainst", row.goalsAgainst)
                put("goalDifference", row.goalsFor - row.goalsAgainst)
                put("points", row.points)
            }
        }
        return okWith("league" to leagueInfo(league, fixtures), "standings" to JsonArray(rows))
    }

    // ScorersResponse: the league's players with goals, most first (then assists).
    private fun scorers(req: StubRequest): JsonElement {
        req.allow("GET")
        val fixtures = fixtures()
        val league = requireLeague(req, fixtures)
        val limit = (req.number("limit") ?: 20).coerceIn(1, 100)
        val teams = teams()
        val rows = leaguePlayers(league, fixtures)
            .filter { stat(it, league, "goals") > 0 }
            .sortedWith(
                compareByDescending<JsonObject> { stat(it, league, "goals") }
                    .thenByDescending { stat(it, league, "assists") }
                    .thenBy { stat(it, league, "minutes") },
            )
            .take(limit)
            .map { p ->
                buildJsonObject {
                    put("player", buildJsonObject { put("id", p.str("id")); put("name", p.str("name")) })
                    put("team", teamRef(p.str("team_id").orEmpty(), teams))
                    put("goals", stat(p, league, "goals").toInt())
                    put("assists", stat(p, league, "assists").toInt())
                    put("playedMatches", stat(p, league, "appearances").toInt())
                }
            }
        return okWith("league" to leagueInfo(league, fixtures), "scorers" to JsonArray(rows))
    }

    // LeagueStatsResponse: stat picks the leaders table; xi=season|round (with round) the best XI.
    private fun leagueStats(req: StubRequest): JsonElement {
        req.allow("GET")
        val fixtures = fixtures()
        val league = requireLeague(req, fixtures)
        val statKey = req.param("stat") ?: "scorers"
        val type = STAT_TYPES.firstOrNull { it.key == statKey }
            ?: throw StubError(400, "Намуди омор номаълум аст: $statKey")
        val round = when (val xi = req.param("xi") ?: "season") {
            "season" -> null
            "round" -> req.number("round") ?: throw StubError(400, "Даври бозӣ нишон дода нашуд")
            else -> throw StubError(400, "Беҳтарин 11: мавсим ё давр интихоб кунед ($xi нодуруст аст)")
        }
        val limit = (req.number("limit") ?: 15).coerceIn(1, 50)
        val teams = teams()
        val players = leaguePlayers(league, fixtures)
        val leaders = players.map { it to stat(it, league, type.field) }
            .filter { it.second > 0 }
            .sortedByDescending { it.second }
            .take(limit)
            .mapIndexed { i, (p, value) ->
                buildJsonObject {
                    put("rank", i + 1)
                    put("player_id", p.str("id"))
                    put("player_name", p.str("name"))
                    put("photo", p.str("photo"))
                    put("team_id", p.str("team_id"))
                    put("team_name", teams[p.str("team_id")]?.str("name"))
                    // Ratings read "7.45"; counts stay whole numbers.
                    if (type.field == "avg_rating") {
                        put("value", "%.2f".format(Locale.US, value))
                    } else {
                        put("value", value.toInt())
                    }
                    put("matches", stat(p, league, "appearances").toInt())
                }
            }
        // Season: average ratings of regulars; a round: the match ratings of its fixtures.
        val rated = fixtures.filter { it.league == league && it.finished && it.ratings.isNotEmpty() }
        val candidates: List<Pair<JsonObject, Double>> = if (round == null) {
            players.filter { stat(it, league, "minutes") >= XI_MIN_MINUTES }
                .map { it to stat(it, league, "avg_rating") }
                .filter { it.second > 0 }
        } else {
            val byId = players.associateBy { it.str("id") }
            rated.filter { it.matchday == round }
                .flatMap { f -> f.ratings.mapNotNull { (id, r) -> byId[id]?.let { it to r } } }
        }
        val lineup = XI_ROWS.associate { (pos, size) ->
            pos to candidates.filter { it.first.str("position") == pos }
                .sortedByDescending { it.second }
                .take(size)
        }.filterValues { it.isNotEmpty() }
        val bestXi = buildJsonObject {
            put("mode", if (round == null) "season" else "round")
            put("round", round)
            put("rounds", JsonArray(rated.map { it.matchday }.distinct().sorted().map { JsonPrimitive(it) }))
            if (lineup.isNotEmpty()) {
                put("formation", listOf("D", "M", "F").joinToString("-") { lineup[it].orEmpty().size.toString() })
                put("lineup", JsonObject(lineup.mapValues { (_, row) ->
                    JsonArray(row.map { (p, rating) ->
                        buildJsonObject {
                            put("player_id", p.str("id"))
                            put("name", p.str("name"))
                            put("photo", p.str("photo"))
                            put("team_name", teams[p.str("team_id")]?.str("name"))
                            put("rating", Math.round(rating * 100) / 100.0)
                        }
                    })
                }))
            }
        }
        val info = leagueInfo(league, fixtures)
        return okWith(
            "league" to info,
            "season" to (info["season"] ?: JsonNull),
            "stat_types" to JsonArray(
                STAT_TYPES.map { buildJsonObject { put("key", it.key); put("label", it.label) } },
            ),
            "leaders" to buildJsonObject {
                put("stat", type.key)
                put("label", type.label)
                put("rows", JsonArray(leaders))
            },
            "best_xi" to bestXi,
        )
    }

    // TeamResponse: the team with its coach, last and next five fixtures and squad.
    private fun team(req: StubRequest): JsonElement {
        req.allow("GET")
        val id = req.param("team_id")?.trim() ?: throw StubError(400, "Даста нишон дода нашуд")
        val teams = teams()
        val team = teams[id] ?: throw StubError(404, "Даста ёфт нашуд")
        val own = fixtures().filter { it.has(id) }
        val leagues = leagues()
        val coach = stub.dataList("managers").firstOrNull { it.str("team_id") == id }
        val order = XI_ROWS.map { it.first }
        val squad = players().filter { it.str("team_id") == id }
            .sortedWith(compareBy<JsonObject>({ order.indexOf(it.str("position")) }, { it.intOf("shirtNumber") ?: 99 }))
        return okWith(
            "team" to buildJsonObject {
                put("id", id)
                put("name", team.str("name"))
                put("crest", team.str("crest"))
                (team.str("area") ?: team.str("country"))?.let { put("area", buildJsonObject { put("name", it) }) }
                coach?.let {
                    put("coach", it.str("name"))
                    put("coachId", it.str("id"))
                }
                put("last5", JsonArray(own.filter { it.finished }.sortedByDescending { it.kickoff }.take(5)
                    .map { matchJson(it, teams, leagues) }))
                put("next5", JsonArray(own.filter { !it.finished }.sortedBy { it.kickoff }.take(5)
                    .map { matchJson(it, teams, leagues) }))
                put("squad", JsonArray(squad.map { p ->
                    buildJsonObject {
                        put("id", p.str("id"))
                        put("name", p.str("name"))
                        put("position", p.str("position"))
                        put("specificPosition", p.str("specificPosition"))
                        put("groupPosition", p.str("position"))
                        put("shirtNumber", p.intOf("shirtNumber"))
                        put("nationality", p.str("nationality"))
                        put("photo", p.str("photo"))
                    }
                }))
            },
        )
    }

    // PlayerResponse: a club player of data/players.json, else a World Cup squad player.
    private fun player(req: StubRequest): JsonElement {
        req.allow("GET")
        val id = req.param("player_id")?.trim() ?: throw StubError(400, "Бозигар нишон дода нашуд")
        val detail = players().firstOrNull { it.str("id") == id }?.let { clubPlayer(it) }
            ?: wcPlayer(id)
            ?: throw StubError(404, "Бозигар ёфт нашуд")
        return okWith("player" to detail)
    }

    // ManagerResponse: data/managers.json, with the team named from the team list.
    private fun manager(req: StubRequest): JsonElement {
        req.allow("GET")
        val id = req.param("manager_id")?.trim() ?: throw StubError(400, "Мураббӣ нишон дода нашуд")
        val m = stub.dataList("managers").firstOrNull { it.str("id") == id }
            ?: throw StubError(404, "Мураббӣ ёфт нашуд")
        val teamId = m.str("team_id")
        return okWith(
            "manager" to buildJsonObject {
                for (key in listOf("id", "name", "photo", "country", "tacticalProfile", "preferredFormation")) {
                    put(key, m.str(key))
                }
                if (teamId != null) put("currentTeam", ref(teamId, teams()[teamId]?.str("name")))
            },
        )
    }

    // WorldCupResponse: the groups, each team with its squad size; with team=ID, WcSquadResponse.
    private fun worldCup(req: StubRequest): JsonElement {
        req.allow("GET")
        val data = stub.dataObject("worldcup")
        val squads = data["squads"] as? JsonObject ?: JsonObject(emptyMap())
        val groups = wcGroups(data)
        val teamId = req.param("team")?.trim()
            ?: return okWith("groups" to JsonArray(groups.map { (group, teams) ->
                buildJsonObject {
                    put("group", group)
                    put("teams", JsonArray(teams.map { t ->
                        JsonObject(t + ("players" to JsonPrimitive((squads[t.str("id")] as? JsonArray)?.size ?: 0)))
                    }))
                }
            }))
        val (group, team) = groups.flatMap { (g, teams) -> teams.map { g to it } }
            .firstOrNull { it.second.str("id") == teamId }
            ?: throw StubError(404, "Ин даста дар Ҷоми ҷаҳон нест")
        return okWith(
            "team" to JsonObject(team + ("group" to JsonPrimitive(group))),
            "players" to JsonArray(wcSquad(squads, teamId)),
        )
    }

    // SearchResponse: teams, players, managers, leagues, news and videos whose name or title holds q.
    private fun search(req: StubRequest): JsonElement {
        req.allow("GET")
        val q = req.param("q")?.trim().orEmpty()
        val key = fold(q)
        fun hit(vararg texts: String?) = key.isNotEmpty() && texts.any { it != null && fold(it).contains(key) }
        val teams = teams()
        val wc = stub.dataObject("worldcup")
        val wcPlayers = wcGroups(wc).flatMap { it.second }.flatMap { t ->
            wcSquad(wc["squads"] as? JsonObject ?: JsonObject(emptyMap()), t.str("id").orEmpty())
        }.map { ref(it.str("player_id").orEmpty(), it.str("name")) }
        val clubPlayers = players().map { ref(it.str("id").orEmpty(), it.str("name")) }
        // News and videos alike: the title and slug of each item whose title holds q.
        fun titleHits(name: String) = JsonArray(stub.dataList(name).filter { hit(it.str("title")) && it.str("slug") != null }
            .take(SEARCH_LIMIT).map { n ->
                buildJsonObject { put("title", n.str("title")); put("slug", n.str("slug")) }
            })
        return okWith(
            "query" to JsonPrimitive(q),
            "teams" to JsonArray(teams.values.filter { hit(it.str("name"), it.str("shortName")) }
                .take(SEARCH_LIMIT).map { teamRef(it.str("id").orEmpty(), teams) }),
            "players" to JsonArray((clubPlayers + wcPlayers).filter { hit(it.str("name")) }.take(SEARCH_LIMIT)),
            "managers" to JsonArray(stub.dataList("managers").filter { hit(it.str("name")) }
                .take(SEARCH_LIMIT).map { ref(it.str("id").orEmpty(), it.str("name")) }),
            "leagues" to JsonArray(leagues().values.filter { hit(it.str("name")) }.take(SEARCH_LIMIT).map { lg ->
                buildJsonObject {
                    put("id", lg.str("id"))
                    put("name", lg.str("name"))
                    put("emblem", lg.str("emblem"))
                }
            }),
            "news" to titleHits("news"),
            "videos" to titleHits("videos"),
        )
    }

    // ── Data ──────────────────────────────────────────────────────────────

    /** Every fixture as a Match, for match detail and its poll (MatchHandlers). */
    fun fixtureMatches(): List<JsonObject> {
        val teams = teams()
        val leagues = leagues()
        return fixtures().map { matchJson(it, teams, leagues) }
    }

    private fun fixtures(): List<Fixture> {
        val now = Instant.now()
        return stub.dataList("league_matches").map { Fixture(it, now) }
    }

    private fun players(): List<JsonObject> = stub.dataList("players")

    /** Teams by id: data/teams.json entries, each overlaid with its data/teams_detail.json entry. */
    private fun teams(): Map<String, JsonObject> {
        val map = LinkedHashMap<String, JsonObject>()
        for (t in stub.dataList("teams")) t.str("id")?.let { map[it] = t }
        for (d in stub.dataList("teams_detail")) {
            val id = d.str("id") ?: continue
            map[id] = JsonObject(map[id].orEmpty() + d)
        }
        return map
    }

    /** Leagues by id from data/leagues.json, its top list and its lists by country. */
    private fun leagues(): Map<String, JsonObject> {
        val data = stub.dataObject("leagues")
        val byCountry = (data["by_country"] as? JsonArray).orEmpty()
            .flatMap { (it as? JsonObject)?.get("leagues") as? JsonArray ?: JsonArray(emptyList()) }
        val map = LinkedHashMap<String, JsonObject>()
        for (lg in (data["top"] as? JsonArray).orEmpty() + byCountry) {
            val o = lg as? JsonObject ?: continue
            o.str("id")?.let { map.putIfAbsent(it, o) }
        }
        return map
    }

    /** The league parameter: a league of data/leagues.json or one with fixtures. */
    private fun requireLeague(req: StubRequest, fixtures: List<Fixture>): String {
        val id = req.param("league")?.trim() ?: throw StubError(400, "Лига нишон дода нашуд")
        if (id !in leagues() && fixtures.none { it.league == id }) throw StubError(404, "Лига ёфт нашуд")
        return id
    }

    /** StandingsLeagueInfo; the season is the year the league's first fixture falls in. */
    private fun leagueInfo(id: String, fixtures: List<Fixture>): JsonObject {
        val league = leagues()[id]
        val start = fixtures.filter { it.league == id }.minOfOrNull { it.kickoff }
        return buildJsonObject {
            put("id", id)
            put("name", league?.str("name"))
            put("emblem", league?.str("emblem"))
            put("season", start?.atZone(ZoneOffset.UTC)?.year?.toString())
        }
    }

    /** The table: every team with a fixture, by points, goal difference, goals scored. */
    private fun table(league: String, fixtures: List<Fixture>): List<TableRow> {
        val own = fixtures.filter { it.league == league }
        val rows = LinkedHashMap<String, TableRow>()
        for (f in own) {
            rows.getOrPut(f.home) { TableRow(f.home) }
            rows.getOrPut(f.away) { TableRow(f.away) }
        }
        for (f in own.filter { it.finished }) {
            val (home, away) = f.score ?: continue
            rows.getValue(f.home).add(home, away)
            rows.getValue(f.away).add(away, home)
        }
        return rows.values.sortedWith(
            compareByDescending<TableRow> { it.points }
                .thenByDescending { it.goalsFor - it.goalsAgainst }
                .thenByDescending { it.goalsFor },
        )
    }

    /** Players of the teams that have fixtures in the league. */
    private fun leaguePlayers(league: String, fixtures: List<Fixture>): List<JsonObject> {
        val teamIds = fixtures.filter { it.league == league }.flatMap { listOf(it.home, it.away) }.toSet()
        return players().filter { it.str("team_id") in teamIds }
    }

    /** A player's season stat in one competition (stats.LEAGUE.field); 0 when absent. */
    private fun stat(p: JsonObject, league: String, field: String): Double =
        ((p["stats"] as? JsonObject)?.get(league) as? JsonObject)?.let { s ->
            (s[field] as? JsonPrimitive)?.doubleOrNull
        } ?: 0.0

    /** Match, as the app's lists read it. */
    private fun matchJson(f: Fixture, teams: Map<String, JsonObject>, leagues: Map<String, JsonObject>): JsonObject =
        buildJsonObject {
            put("id", f.id)
            put("homeTeam", teamRef(f.home, teams))
            put("awayTeam", teamRef(f.away, teams))
            f.score?.let { (home, away) ->
                put("score", buildJsonObject {
                    put("fullTime", buildJsonObject { put("home", home); put("away", away) })
                })
            }
            put("utcDate", f.kickoff.toString())
            put("status", f.status)
            f.data.intOf("minute")?.let { put("minute", it) }
            put("matchday", f.matchday)
            put("competition", buildJsonObject {
                put("id", f.league)
                put("name", leagues[f.league]?.str("name"))
                put("emblem", leagues[f.league]?.str("emblem"))
            })
            teams[f.home]?.str("venue")?.let { put("venue", it) }
        }

    /** TeamRef; an id missing from the team list keeps only the id. */
    private fun teamRef(id: String, teams: Map<String, JsonObject>): JsonObject = buildJsonObject {
        val t = teams[id]
        put("id", id)
        put("name", t?.str("name"))
        put("shortName", t?.str("shortName") ?: t?.str("name"))
        put("crest", t?.str("crest"))
    }

    /** PlayerDetail of a club player: the seed, its age today, team, stats, career and transfers. */
    private fun clubPlayer(p: JsonObject): JsonObject {
        val teams = teams()
        val leagues = leagues()
        val fixtures = fixtures()
        val teamId = p.str("team_id")
        val today = LocalDate.now(ZoneOffset.UTC)
        // The competitions the team plays this season, its league (most fixtures) first.
        val competitions = fixtures.filter { teamId != null && it.has(teamId) }
            .groupingBy { it.league }.eachCount().entries.sortedByDescending { it.value }.map { it.key }
        val seasons = competitions.associateWith { leagueInfo(it, fixtures).str("season") }
        val main = competitions.firstOrNull()
        val stats = p["stats"] as? JsonObject ?: JsonObject(emptyMap())
        return buildJsonObject {
            for (key in listOf("id", "name", "photo", "specificPosition", "dateOfBirth", "height", "weight", "foot",
                "nationality", "nationalTeam", "marketValue", "availability", "injuryType")) {
                p[key]?.let { put(key, it) }
            }
            // A contract runs to the end of the year contractYears from now.
            p.intOf("contractYears")?.let { put("contractUntil", "${today.year + it}-12-31") }
            p.str("position")?.let { put("position", POSITIONS[it] ?: it) }
            p.str("dateOfBirth")?.let { put("age", Period.between(LocalDate.parse(it), today).years) }
            if (teamId != null) put("currentTeam", ref(teamId, teams[teamId]?.str("name")))
            (main?.let { stats[it] } as? JsonObject)?.let { s ->
                put("seasonStats", JsonObject(s + ("season_label" to JsonPrimitive(seasons[main]))))
            }
            // This season's rows come from the stats; earlier ones ("ago" seasons back) from the seed.
            val year = seasons[main]?.toIntOrNull() ?: today.year
            val current = competitions.mapNotNull { lg ->
                (stats[lg] as? JsonObject)?.let {
                    careerRow(lg, seasons[lg]?.toIntOrNull() ?: year, teamId, it, true, leagues)
                }
            }
            val past = (p["career"] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }.map { row ->
                val ago = row.intOf("ago") ?: 1
                careerRow(row.str("league_id").orEmpty(), year - ago, row.str("team_id"), row, false, leagues)
            }
            put("career", JsonArray(current + past))
            val transfers = (p["transfers"] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }
            put("transfers", JsonArray(transfers.map { t ->
                buildJsonObject {
                    put("date", today.minusDays((t.intOf("days_ago") ?: 0).toLong()).toString())
                    // A team id is named from the team list; other text (a foreign club) stays.
                    put("from", t.str("from")?.let { teams[it]?.str("name") ?: it })
                    put("to", t.str("to")?.let { teams[it]?.str("name") ?: it })
                    put("fee", t.intOf("fee"))
                    put("fee_desc", t.str("fee_desc"))
                }
            }))
        }
    }

    /** PlayerCareerRow of one season in one competition. */
    private fun careerRow(
        league: String,
        year: Int,
        teamId: String?,
        s: JsonObject,
        current: Boolean,
        leagues: Map<String, JsonObject>,
    ): JsonObject = buildJsonObject {
        put("season_id", "$league-$year")
        put("league_id", league)
        put("league_name", leagues[league]?.str("name") ?: league)
        put("year", year.toString())
        put("season_name", year.toString())
        put("is_current_season", current)
        put("team_id", teamId)
        put("matches", s.intOf("matches") ?: s.intOf("appearances"))
        put("minutes", s.intOf("minutes"))
        put("goals", s.intOf("goals"))
        put("assists", s.intOf("assists"))
        put("avg_rating", (s["avg_rating"] as? JsonPrimitive)?.doubleOrNull)
    }

    /** PlayerDetail of a World Cup squad player, from his squad entry. */
    private fun wcPlayer(id: String): JsonObject? {
        val data = stub.dataObject("worldcup")
        val squads = data["squads"] as? JsonObject ?: return null
        for (team in wcGroups(data).flatMap { it.second }) {
            val teamId = team.str("id") ?: continue
            val p = wcSquad(squads, teamId).firstOrNull { it.str("player_id") == id } ?: continue
            return buildJsonObject {
                put("id", id)
                put("name", p.str("name"))
                put("photo", p.str("photo"))
                put("position", p.str("position_label"))
                put("age", p.intOf("age"))
                put("nationality", team.str("name"))
                put("nationalTeam", ref(teamId, team.str("name")))
                p.str("club")?.let { put("currentTeam", buildJsonObject { put("name", it) }) }
            }
        }
        return null
    }

    /** The World Cup groups as (group, teams). */
    private fun wcGroups(data: JsonObject): List<Pair<String, List<JsonObject>>> =
        (data["groups"] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }.map { g ->
            g.str("group").orEmpty() to (g["teams"] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }
        }

    /** A team's WcPlayer list, each with its position named. */
    private fun wcSquad(squads: JsonObject, teamId: String): List<JsonObject> =
        (squads[teamId] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }.map { p ->
            val label = p.str("position")?.let { POSITIONS[it] }
            if (label == null || p.containsKey("position_label")) {
                p
            } else {
                JsonObject(p + ("position_label" to JsonPrimitive(label)))
            }
        }

    // ── Helpers ───────────────────────────────────────────────────────────

    /** {id, name}: PlayerRefLite and ManagerTeamRef. */
    private fun ref(id: String, name: String?): JsonObject = buildJsonObject {
        put("id", id)
        put("name", name)
    }

    /** Lower case with the Tajik letters folded to their Russian look-alikes, so "истиклол" finds "Истиқлол". */
    private fun fold(text: String): String = text.lowercase().map { FOLD[it] ?: it }.joinToString("")

    /** An integer query parameter, or null when absent; anything but a number is a 400. */
    private fun StubRequest.number(name: String): Int? {
        val raw = param(name) ?: return null
        return raw.trim().toIntOrNull() ?: throw StubError(400, "$name бояд рақам бошад")
    }

    private companion object {
        const val SEARCH_LIMIT = 10

        /** The season best XI counts players with at least this many minutes, as the app tells its users. */
        const val XI_MIN_MINUTES = 450

        /** Best XI rows in the app's keys (G, D, M, F) with their sizes: a 4-3-3. */
        val XI_ROWS = listOf("G" to 1, "D" to 4, "M" to 3, "F" to 3)

        /** league_stats.php leader tables: key, label and the season stat they rank. */
        val STAT_TYPES = listOf(
            LeaderStat("scorers", "Голҳо", "goals"),
            LeaderStat("assists", "Ассистҳо", "assists"),
            LeaderStat("rating", "Рейтинг", "avg_rating"),
            LeaderStat("minutes", "Дақиқаҳо", "minutes"),
        )

        /** Position codes of data/players.json (G, D, M, F) and of World Cup squads, named. */
        val POSITIONS = mapOf(
            "G" to "Дарвозабон", "D" to "Муҳофиз", "M" to "Нимҳимоятгар", "F" to "Ҳамлагар",
            "GK" to "Дарвозабон", "DF" to "Муҳофиз", "MF" to "Нимҳимоятгар", "FW" to "Ҳамлагар",
        )

        val FOLD = mapOf('қ' to 'к', 'ғ' to 'г', 'ҳ' to 'х', 'ҷ' to 'ч', 'ӣ' to 'и', 'ӯ' to 'у', 'ё' to 'е')
    }
}

private fun JsonObject.intOf(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull
