// The stand-in's daily quiz, leaderboard and duels. Questions come from data/quiz.json ({id,
// question, options {key: text}, answer (a key), explanation}); the day's quiz and each duel take
// a fixed pick of them (seeded by the date or the duel id). Earlier scores come from
// data/quiz_scores.json (user_id, days_ago, points, answered, time_sec). Seed users named in
// data/duel_bots.json play duels by themselves: they accept invites (accepts_invites) on the next
// request, send one invite to each other user on their first duels.php list (sends_invites), and
// answer by "hits" (per question, 1 = right, 0 = wrong) taking seconds_per_answer each. One point
// per right answer, in quizzes and duels alike; all play is kept in memory.
package cc.cd.futbolizinda.stubs

import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.random.Random
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** QuizState's defaults: 10 questions a day, 20 seconds each. */
private const val PER_DAY = 10
private const val SECONDS = 20

/** The duel screens' "20 савол" (DuelSummary.questions defaults to 20). */
private const val DUEL_QUESTIONS = 20

/** An answer this late after the deadline counts as a timeout. */
private const val GRACE_MS = 2_000L
private const val DAY_MS = 24 * 3600 * 1000L

/** "Дар 24 соат 2 даъват мумкин аст (бо ном ё бо истинод)". */
private const val INVITES_PER_DAY = 2

/** "20 беҳтарин". */
private const val TOP_SIZE = 20

/** Where a link duel is shared; the app only shares the URL and joins by the token. */
private const val SHARE_URL = "https://site-two.example/duel.php?join="

private val PERIODS = mapOf("day" to "Имрӯз", "week" to "Ҳафта", "month" to "Моҳ", "all" to "Ҳамаи вақт")
private val CLOSED = setOf("finished", "declined", "cancelled", "expired")
private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

internal class QuizHandlers(private val stub: StubServer) {

    /** One answer given, or a question that ran out of time. */
    private class Answer(val question: JsonObject, val key: String?, val timeout: Boolean, val ms: Long) {
        val id: Int get() = question.str("id")?.toIntOrNull() ?: 0
        val isCorrect: Boolean get() = !timeout && key == question.str("answer")

        /** QuizLast. */
        fun toJson(): JsonObject = buildJsonObject {
            put("question_id", id)
            put("answer", key)
            put("correct", question.str("answer"))
            put("is_correct", isCorrect)
            put("timeout", timeout)
            put("explanation", question.str("explanation"))
        }
    }

    /** One pass through a set of questions: a user's daily quiz or one side of a duel. */
    private class Run(val questions: List<JsonObject>) {
        /** The day it started; null before "start". */
        var date: LocalDate? = null
        var shownAt = 0L
        var deadline = 0L

        /** The last answer is shown until "next". */
        var revealed = false
        val answers = mutableListOf<Answer>()

        val started get() = date != null
        val done get() = started && answers.size >= questions.size
        val score get() = answers.count { it.isCorrect }
        val streak get() = answers.takeLastWhile { it.isCorrect }.size
        val timeSec get() = Math.round(answers.sumOf { it.ms } / 100.0) / 10.0

        val phase: String get() = when {
            !started -> "intro"
            done -> "done"
            revealed -> "reveal"
            else -> "playing"
        }

        /** Puts the next question on screen and starts its clock. */
        fun show(now: Long) {
            revealed = false
            shownAt = now
            deadline = now + SECONDS * 1000L
        }
    }

    /** A duel between [challenger] and [opponent]; a link duel has no opponent until someone joins. */
    private class Duel(
        val id: Int,
        val challenger: Int,
        var opponent: Int?,
        val questions: List<JsonObject>,
        val token: String?,
        val createdAt: Long,
        /** A seed user who plays this duel by itself once it starts. */
        var bot: Int? = null,
    ) {
        var status = "waiting_accept"
        var acceptedAt = 0L
        var finishedAt = 0L
        var cancelReason: String? = null
        val runs = HashMap<Int, Run>()

        fun has(userId: Int) = challenger == userId || opponent == userId
        fun other(userId: Int) = if (userId == challenger) opponent else challenger
        fun run(userId: Int) = runs.getOrPut(userId) { Run(questions) }
    }

    /** A seed user of data/duel_bots.json. */
    private class Bot(
        val user: StubUser,
        val accepts: Boolean,
        val invites: Boolean,
        val hits: String,
        val secondsPerAnswer: Double,
    )

    /** Points counted on one day, for the leaderboard. */
    private class ScoreRow(
        val userId: Int,
        val date: LocalDate,
        val points: Int,
        val answered: Int,
        val timeSec: Double,
    )

    /** Daily quiz runs by (user id, day). */
    private val daily = HashMap<Pair<Int, LocalDate>, Run>()
    private val duels = LinkedHashMap<Int, Duel>()

    /** "botId:userId" for invites a bot has already sent. */
    private val botInvited = HashSet<String>()
    private var seedPointsAdded = false
    private val random = SecureRandom()

    fun all(): Map<String, (StubRequest) -> JsonElement> = mapOf(
        "quiz.php" to ::quiz,
        "quiz_top.php" to ::quizTop,
        "duels.php" to ::duelsScript,
        "duel.php" to ::duel,
    )

    // QuizResponse. GET: the day's state ("guest" without login, else intro, playing, reveal or
    // done); POST {action: start|answer|timeout|next, question_id, answer}. One play a day.
    private fun quiz(req: StubRequest): JsonElement {
        req.allow("GET", "POST")
        seedPoints()
        val today = LocalDate.now()
        val user = if (req.method == "POST") stub.requireUser(req) else stub.userFor(req)
        if (user == null) return reply(state("guest", null, PER_DAY, null, players(today)), loggedIn = false)
        val seed = seedRows(today).firstOrNull { it.userId == user.id && it.date == today }
        if (seed != null && (user.id to today) !in daily) {
            // Played today according to the data.
            if (req.method == "POST") throw StubError(409, "Шумо имрӯз викторинаро бозӣ кардед — саволҳои нав фардо")
            return reply(state("done", null, PER_DAY, user, players(today), seed = seed), loggedIn = true)
        }
        val run = daily.getOrPut(user.id to today) { Run(pick(today.toEpochDay(), PER_DAY)) }
        var result: Answer? = null
        if (req.method == "POST") {
            val body = req.json()
            if (body.str("action") == "start" && run.done) {
                throw StubError(409, "Шумо имрӯз викторинаро бозӣ кардед — саволҳои нав фардо")
            }
            result = act(run, user, body)
        } else {
            closeIfLate(run, user)
        }
        return reply(state(run.phase, run, PER_DAY, user, players(today)), loggedIn = true, result = result)
    }

    // QuizTopResponse: points per user in the period (day, week = 7 days, month = 30 days, all),
    // from the seed scores, daily quizzes and duels; the best 20 and the viewer's row.
    private fun quizTop(req: StubRequest): JsonElement {
        req.allow("GET")
        seedPoints()
        val period = req.param("period") ?: "day"
        val title = PERIODS[period] ?: throw StubError(400, "Давраи номаълум: $period")
        val today = LocalDate.now()
        val from = when (period) {
            "day" -> today
            "week" -> today.minusDays(6)
            "month" -> today.minusDays(29)
            else -> LocalDate.MIN
        }
        val ranked = allRows(today).filter { !it.date.isBefore(from) }
            .groupBy { it.userId }
            .mapNotNull { (id, rows) -> stub.users[id]?.let { it to rows } }
            .sortedWith(
                compareByDescending<Pair<StubUser, List<ScoreRow>>> { (_, rows) -> rows.sumOf { it.points } }
                    .thenBy { (_, rows) -> rows.sumOf { it.timeSec } }
                    .thenBy { (user, _) -> user.id },
            )
            .mapIndexed { i, (user, rows) ->
                user.id to buildJsonObject {
                    put("rank", i + 1)
                    put("points", rows.sumOf { it.points })
                    put("answered", rows.sumOf { it.answered })
                    put("time_sec", Math.round(rows.sumOf { it.timeSec } * 10) / 10.0)
                    put("user", user.toCommentUser())
                }
            }
        val viewer = stub.userFor(req)
        return buildJsonObject {
            put("ok", true)
            put(
                "top",
                buildJsonObject {
                    put("period", period)
                    put("title", title)
                    put("items", JsonArray(ranked.take(TOP_SIZE).map { it.second }))
                    put("me", ranked.firstOrNull { it.first == viewer?.id }?.second ?: JsonNull)
                    put("players", ranked.size)
                },
            )
        }
    }

    // GET: DuelListResponse with the user's lists (a bot's first invite arrives here); GET with q:
    // DuelUsersResponse. POST {action: invite|accept|decline|cancel|link|join}: DuelListResponse
    // with the duel's id (and the link's url).
    private fun duelsScript(req: StubRequest): JsonElement {
        req.allow("GET", "POST")
        val user = stub.requireUser(req)
        seedPoints()
        tick()
        if (req.method == "GET") {
            if ("q" in req.query) return search(user, req.query["q"].orEmpty())
            botInvites(user)
            return listReply(user)
        }
        val body = req.json()
        val now = System.currentTimeMillis()
        return when (val action = body.str("action")) {
            "invite" -> {
                val targetId = body.str("user_id")?.toIntOrNull() ?: throw StubError(400, "user_id лозим аст")
                if (targetId == user.id) throw StubError(400, "Худатонро даъват карда наметавонед")
                val target = stub.users[targetId] ?: throw StubError(404, "Корбар ёфт нашуд")
                if (targetId in user.blocked || user.id in target.blocked) {
                    throw StubError(403, "Ин корбарро даъват кардан мумкин нест")
                }
                if (duels.values.any { it.has(user.id) && it.has(targetId) && it.status !in CLOSED }) {
                    throw StubError(409, "Бо ин корбар аллакай рақобати кушода доред")
                }
                checkInvitesLeft(user, now)
                val d = newDuel(user.id, targetId, null, now)
                stub.mail("[stub] duel #${d.id}: @${user.username} invited @${target.username}")
                listReply(user, d.id)
            }
            "link" -> {
                checkInvitesLeft(user, now)
                val token = ByteArray(8).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
                val d = newDuel(user.id, null, token, now)
                listReply(user, d.id, SHARE_URL + token)
            }
            "join" -> {
                val token = body.str("token")?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
                    ?: throw StubError(400, "Истиноди даъват лозим аст")
                val d = duels.values.firstOrNull { it.token == token }
                    ?: throw StubError(404, "Истиноди даъват ёфт нашуд")
                if (d.challenger == user.id) throw StubError(400, "Бо истиноди худатон ворид шуда наметавонед")
                if (d.opponent != null || d.status != "waiting_accept") {
                    throw StubError(409, "Ин истинод аллакай истифода шудааст ё мӯҳлаташ гузаштааст")
                }
                d.opponent = user.id
                start(d, now)
                listReply(user, d.id)
            }
            "accept", "decline", "cancel" -> {
                val d = find(body.str("id")?.toIntOrNull(), user)
                if (d.status != "waiting_accept") throw StubError(409, "Ин даъват дигар фаъол нест")
                val mine = if (action == "cancel") d.challenger == user.id else d.opponent == user.id
                if (!mine) throw StubError(403, "Ин амал барои шумо нест")
                when (action) {
                    "accept" -> start(d, now)
                    "decline" -> close(d, "declined", "declined", now)
                    else -> close(d, "cancelled", "cancelled", now)
                }
                listReply(user, d.id)
            }
            else -> throw StubError(400, "Амали номаълум: $action")
        }
    }

    // QuizResponse for a duel: GET ?id the viewer's state (invited, waiting_accept, intro, playing,
    // reveal, done, or declined/cancelled/expired) with quiz.duel; POST DuelPlayRequest plays it.
    private fun duel(req: StubRequest): JsonElement {
        req.allow("GET", "POST")
        val user = stub.requireUser(req)
        seedPoints()
        tick()
        val body = if (req.method == "POST") req.json() else null
        val d = find(body?.str("id")?.toIntOrNull() ?: req.param("id")?.let { req.intParam("id", 0) }, user)
        var result: Answer? = null
        if (d.status == "active") {
            val run = d.run(user.id)
            if (body != null) result = act(run, user, body) else closeIfLate(run, user)
            val other = d.other(user.id)?.let { d.runs[it] }
            if (run.done && other?.done == true) finish(d, System.currentTimeMillis())
        } else if (body != null && !(d.status == "finished" && body.str("action") in setOf("start", "next"))) {
            // A finished duel answers start and next with its result; anything else is refused.
            throw StubError(
                409,
                when (d.status) {
                    "waiting_accept" -> "Даъват ҳанӯз қабул нашудааст"
                    "finished" -> "Рақобат анҷом ёфтааст"
                    else -> "Рақобат бекор шудааст"
                },
            )
        }
        val status = when (d.status) {
            "waiting_accept" -> if (d.challenger == user.id) "waiting_accept" else "invited"
            "active" -> d.run(user.id).phase
            "finished" -> "done"
            else -> d.status
        }
        val quiz = state(status, d.runs[user.id], d.questions.size, user, 0, duel = summary(d, user.id))
        return reply(quiz, loggedIn = true, result = result)
    }

    // ── Quiz play ─────────────────────────────────────────────────────────

    /** Applies start, answer, timeout or next to the run; returns the answer settled, if any. */
    private fun act(run: Run, user: StubUser, body: JsonObject): Answer? {
        val now = System.currentTimeMillis()
        closeIfLate(run, user)
        when (val action = body.str("action")) {
            "start" -> if (!run.started) {
                run.date = LocalDate.now()
                run.show(now)
            }
            "next" -> if (run.phase == "reveal") run.show(now)
            "answer", "timeout" -> {
                val id = body.str("question_id")?.toIntOrNull() ?: throw StubError(400, "Рақами савол лозим аст")
                if (!run.started) throw StubError(409, "Аввал бозиро оғоз кунед")
                // A question already settled (a repeat, or a timeout that came first) keeps its answer.
                run.answers.firstOrNull { it.id == id }?.let { return it }
                val question = run.questions.getOrNull(run.answers.size)
                if (run.phase != "playing" || question?.str("id") != id.toString()) {
                    throw StubError(409, "Ин савол ҳоло фаъол нест")
                }
                val key = if (action == "answer") body.str("answer")?.trim() else null
                if (action == "answer" && (question["options"] as? JsonObject)?.containsKey(key) != true) {
                    throw StubError(400, "Чунин ҷавоб нест")
                }
                val late = now > run.deadline + GRACE_MS
                return record(run, user, if (late) null else key, timeout = key == null || late, now)
            }
            else -> throw StubError(400, "Амали номаълум: $action")
        }
        return null
    }

    /** A question left on screen past its time counts as a timeout. */
    private fun closeIfLate(run: Run, user: StubUser) {
        val now = System.currentTimeMillis()
        if (run.phase == "playing" && now > run.deadline + GRACE_MS) record(run, user, null, timeout = true, now)
    }

    private fun record(run: Run, user: StubUser, key: String?, timeout: Boolean, now: Long): Answer {
        // A question that ran out of time takes all its seconds.
        val ms = if (timeout) SECONDS * 1000L else (now - run.shownAt).coerceIn(0L, SECONDS * 1000L)
        val answer = Answer(run.questions[run.answers.size], key, timeout, ms)
        run.answers += answer
        run.revealed = !run.done
        if (answer.isCorrect) user.add("quiz_points")
        return answer
    }

    /** QuizState; the seed row stands for a play the data says happened today. */
    private fun state(
        status: String,
        run: Run?,
        perDay: Int,
        user: StubUser?,
        players: Int,
        seed: ScoreRow? = null,
        duel: JsonObject? = null,
    ): JsonObject = buildJsonObject {
        val now = System.currentTimeMillis()
        val answers = run?.answers.orEmpty()
        put("day", LocalDate.now().toString())
        put("status", status)
        put("per_day", perDay)
        put("seconds", SECONDS)
        put("index", if (status == "reveal") answers.size - 1 else answers.size)
        put(
            "progress",
            JsonArray(
                answers.map {
                    buildJsonObject {
                        put("is_correct", it.isCorrect)
                        put("timeout", it.timeout)
                    }
                },
            ),
        )
        val shown = when (status) {
            "playing" -> run?.questions?.getOrNull(answers.size)
            "reveal" -> answers.lastOrNull()?.question
            else -> null
        }
        if (shown != null) {
            put(
                "question",
                buildJsonObject {
                    put("id", shown.str("id")?.toIntOrNull() ?: 0)
                    put("num", if (status == "reveal") answers.size else answers.size + 1)
                    put("question", shown.str("question"))
                    put("options", shown["options"] ?: JsonObject(emptyMap()))
                    put("remaining_ms", if (status == "playing") (run!!.deadline - now).coerceAtLeast(0) else 0)
                },
            )
        }
        answers.lastOrNull()?.let { put("last", it.toJson()) }
        put("score", run?.score ?: seed?.points ?: 0)
        put("answered", if (run != null) answers.size else seed?.answered ?: 0)
        put("streak", run?.streak ?: 0)
        put("points", user?.stats?.get("quiz_points") ?: 0)
        put("players", players)
        put("questions_total", pool().size)
        put("next_in_sec", Duration.between(Instant.ofEpochMilli(now), tomorrow()).seconds)
        if (duel != null) put("duel", duel)
    }

    private fun reply(quiz: JsonObject, loggedIn: Boolean, result: Answer? = null) = buildJsonObject {
        put("ok", true)
        put("quiz", quiz)
        put("logged_in", loggedIn)
        if (result != null) put("result", result.toJson())
    }

    /** The questions of data/quiz.json; each needs an id, options and an answer among them. */
    private fun pool(): List<JsonObject> = stub.dataList("quiz").onEach { q ->
        val options = q["options"] as? JsonObject
        if (q.str("id")?.toIntOrNull() == null || options == null || q.str("answer") !in options) {
            throw StubError(500, "data file quiz.json: each question needs id, options and an answer among them")
        }
    }.also { if (it.isEmpty()) throw StubError(500, "data file quiz.json has no questions") }

    /** A fixed pick of [count] questions for the seed (the day or the duel). */
    private fun pick(seed: Long, count: Int): List<JsonObject> = pool().shuffled(Random(seed)).take(count)

    /** Users who played the daily quiz today. */
    private fun players(today: LocalDate): Int =
        (seedRows(today).filter { it.date == today }.map { it.userId } +
            daily.filter { (key, run) -> key.second == today && run.started }.map { it.key.first }).toSet().size

    private fun tomorrow(): Instant = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant()

    // ── Scores ────────────────────────────────────────────────────────────

    /** data/quiz_scores.json placed relative to today. */
    private fun seedRows(today: LocalDate): List<ScoreRow> = stub.dataList("quiz_scores").map { o ->
        ScoreRow(
            userId = o.str("user_id")?.toIntOrNull()
                ?: throw StubError(500, "data file quiz_scores.json: user_id missing"),
            date = today.minusDays(o.str("days_ago")?.toLongOrNull() ?: 0),
            points = o.str("points")?.toIntOrNull() ?: 0,
            answered = o.str("answered")?.toIntOrNull() ?: 0,
            timeSec = o.str("time_sec")?.toDoubleOrNull() ?: 0.0,
        )
    }

    /** Seed scores, daily quizzes and duel sides with at least one answer. */
    private fun allRows(today: LocalDate): List<ScoreRow> {
        val runs = daily.map { (key, run) -> key.first to run } +
            duels.values.flatMap { d -> d.runs.map { (id, run) -> id to run } }
        return seedRows(today) + runs.mapNotNull { (id, run) ->
            val date = run.date ?: return@mapNotNull null
            run.takeIf { it.answers.isNotEmpty() }?.let { ScoreRow(id, date, it.score, it.answers.size, it.timeSec) }
        }
    }

    /** Once: a seed user without quiz_points in users.json gets the sum of their seed scores. */
    private fun seedPoints() {
        if (seedPointsAdded) return
        seedPointsAdded = true
        seedRows(LocalDate.now()).groupBy { it.userId }.forEach { (id, rows) ->
            stub.users[id]?.stats?.putIfAbsent("quiz_points", rows.sumOf { it.points })
        }
    }

    // ── Duels ─────────────────────────────────────────────────────────────

    private fun newDuel(challenger: Int, opponent: Int?, token: String?, now: Long): Duel {
        val id = (duels.keys.maxOrNull() ?: 0) + 1
        return Duel(id, challenger, opponent, pick(id * 7919L, DUEL_QUESTIONS), token, now).also { duels[id] = it }
    }

    /** The duel, which the user must take part in. */
    private fun find(id: Int?, user: StubUser): Duel {
        val d = duels[id ?: throw StubError(400, "Рақами рақобат лозим аст")]
            ?: throw StubError(404, "Рақобат ёфт нашуд")
        if (!d.has(user.id)) throw StubError(403, "Шумо иштирокчии ин рақобат нестед")
        return d
    }

    private fun bots(): List<Bot> = stub.dataList("duel_bots").mapNotNull { o ->
        val user = stub.findUser(o.str("username").orEmpty()) ?: return@mapNotNull null
        Bot(
            user = user,
            accepts = o.str("accepts_invites") == "true",
            invites = o.str("sends_invites") == "true",
            hits = o.str("hits")?.takeIf { it.isNotEmpty() } ?: "1",
            secondsPerAnswer = o.str("seconds_per_answer")?.toDoubleOrNull() ?: 10.0,
        )
    }

    /** Runs on every duel request: bots accept their invites, and overdue duels close. */
    private fun tick() {
        val now = System.currentTimeMillis()
        val accepting = bots().filter { it.accepts }.map { it.user.id }.toSet()
        for (d in duels.values.toList()) {
            when (d.status) {
                "waiting_accept" -> when {
                    now >= d.createdAt + DAY_MS -> close(d, "expired", "not_accepted", now)
                    d.opponent in accepting -> {
                        d.bot = d.opponent
                        start(d, now)
                    }
                }
                "active" -> if (now >= d.acceptedAt + DAY_MS) {
                    if (d.runs.values.none { it.started }) close(d, "expired", "not_played", now) else finish(d, now)
                }
            }
        }
    }

    /** A bot that sends invites sends one to each other user, on that user's first list. */
    private fun botInvites(user: StubUser) {
        val bots = bots()
        if (bots.any { it.user.id == user.id }) return
        for (bot in bots.filter { it.invites }) {
            if (!botInvited.add("${bot.user.id}:${user.id}")) continue
            if (duels.values.any { it.has(bot.user.id) && it.has(user.id) && it.status !in CLOSED }) continue
            val d = newDuel(bot.user.id, user.id, null, System.currentTimeMillis())
            d.bot = bot.user.id
            stub.mail("[stub] duel #${d.id}: @${bot.user.username} invited @${user.username}")
        }
    }

    /** The invite is accepted (or the link joined): both may play, a bot side plays at once. */
    private fun start(d: Duel, now: Long) {
        d.status = "active"
        d.acceptedAt = now
        val bot = bots().firstOrNull { it.user.id == d.bot } ?: return
        val run = d.run(bot.user.id)
        run.date = LocalDate.now()
        d.questions.forEachIndexed { i, q ->
            val right = bot.hits[i % bot.hits.length] == '1'
            val answer = q.str("answer")
            val key = if (right) answer else (q["options"] as JsonObject).keys.first { it != answer }
            run.answers += Answer(q, key, false, (bot.secondsPerAnswer * 1000).toLong())
        }
        bot.user.add("quiz_points", run.score)
    }

    private fun close(d: Duel, status: String, reason: String, now: Long) {
        d.status = status
        d.cancelReason = reason
        d.finishedAt = now
    }

    /** Ends the duel and counts it in both users' stats. */
    private fun finish(d: Duel, now: Long) {
        d.status = "finished"
        d.finishedAt = now
        val winner = winner(d)
        for (id in listOfNotNull(d.challenger, d.opponent)) {
            val user = stub.users[id] ?: continue
            user.add("duels")
            if (winner != null) user.add(if (winner == id) "duel_wins" else "duel_losses")
        }
    }

    /** More right answers wins; on a tie the faster; null for a draw. */
    private fun winner(d: Duel): Int? {
        val a = d.runs[d.challenger]
        val b = d.opponent?.let { d.runs[it] }
        val scores = (a?.score ?: 0) to (b?.score ?: 0)
        if (scores.first != scores.second) return if (scores.first > scores.second) d.challenger else d.opponent
        val times = (a?.takeIf { it.started }?.timeSec ?: Double.MAX_VALUE) to
            (b?.takeIf { it.started }?.timeSec ?: Double.MAX_VALUE)
        if (times.first == times.second) return null
        return if (times.first < times.second) d.challenger else d.opponent
    }

    /** DuelSummary as [viewer] sees it; the other side's score shows once the duel is finished. */
    private fun summary(d: Duel, viewer: Int): JsonObject = buildJsonObject {
        val now = System.currentTimeMillis()
        val other = d.other(viewer)
        val finished = d.status == "finished"
        put("id", d.id)
        put("status", d.status)
        put("role", if (d.challenger == viewer) "challenger" else "opponent")
        put(
            "opponent",
            other?.let { stub.users[it]?.toCommentUser() } ?: buildJsonObject {
                put("id", other ?: 0)
                put("full_name", if (other == null) "Истиноди даъват" else "")
            },
        )
        put("questions", d.questions.size)
        put("me", side(d.runs[viewer], show = true, finished))
        put("them", side(other?.let { d.runs[it] }, show = finished, finished))
        put(
            "result",
            if (!finished) null else when (winner(d)) {
                null -> "draw"
                viewer -> "win"
                else -> "loss"
            },
        )
        put("cancel_reason", d.cancelReason)
        put("created_at", stamp(d.createdAt))
        put("finished_at", d.finishedAt.takeIf { it > 0 }?.let { stamp(it) })
        val ends = when (d.status) {
            "waiting_accept" -> d.createdAt + DAY_MS
            "active" -> d.acceptedAt + DAY_MS
            else -> now
        }
        put("expires_in", ((ends - now) / 1000).coerceAtLeast(0))
        put("is_link", d.token != null)
        val link = d.token?.takeIf { d.status == "waiting_accept" && viewer == d.challenger }
        put("invite_url", link?.let { SHARE_URL + it })
    }

    /** DuelSide; [show] reveals the score and time. */
    private fun side(run: Run?, show: Boolean, finished: Boolean): JsonObject = buildJsonObject {
        val started = run?.started == true
        put("score", if (show && (started || finished)) run?.score ?: 0 else null)
        put("done", run?.done == true)
        put("started", started)
        put("answered", run?.answers?.size ?: 0)
        put("time_sec", if (show && (run?.done == true || finished)) run?.timeSec ?: 0.0 else null)
    }

    /** DuelListResponse for the user. */
    private fun listReply(user: StubUser, id: Int = 0, url: String? = null): JsonObject {
        val now = System.currentTimeMillis()
        val mine = duels.values.filter { it.has(user.id) }.sortedByDescending { it.id }
        fun list(filter: (Duel) -> Boolean) = JsonArray(mine.filter(filter).map { summary(it, user.id) })
        val sent = sentToday(user, now)
        val left = (INVITES_PER_DAY - sent.size).coerceAtLeast(0)
        val played = user.stats["duels"] ?: 0
        val wins = user.stats["duel_wins"] ?: 0
        val losses = user.stats["duel_losses"] ?: 0
        return buildJsonObject {
            put("ok", true)
            put("id", id)
            put("url", url)
            put(
                "list",
                buildJsonObject {
                    put("incoming", list { it.status == "waiting_accept" && it.opponent == user.id })
                    put("outgoing", list { it.status == "waiting_accept" && it.challenger == user.id })
                    put("active", list { it.status == "active" })
                    put(
                        "history",
                        JsonArray(
                            mine.filter { it.status in CLOSED }.sortedByDescending { it.finishedAt }
                                .map { summary(it, user.id) },
                        ),
                    )
                    put("invites_left", left)
                    put("invites_reset_in", if (left > 0) 0 else ((sent.min() + DAY_MS - now) / 1000).coerceAtLeast(0))
                    put(
                        "stats",
                        buildJsonObject {
                            put("played", played)
                            put("wins", wins)
                            put("losses", losses)
                            put("draws", (played - wins - losses).coerceAtLeast(0))
                        },
                    )
                },
            )
        }
    }

    /** When the user's invites and links of the last 24 hours were made. */
    private fun sentToday(user: StubUser, now: Long): List<Long> =
        duels.values.filter { it.challenger == user.id && it.createdAt > now - DAY_MS }.map { it.createdAt }

    private fun checkInvitesLeft(user: StubUser, now: Long) {
        if (sentToday(user, now).size >= INVITES_PER_DAY) {
            throw StubError(429, "Дар 24 соат танҳо $INVITES_PER_DAY даъват мумкин аст")
        }
    }

    /** DuelUsersResponse: users whose name or username holds q, without the user. */
    private fun search(user: StubUser, raw: String): JsonObject {
        val q = raw.trim().removePrefix("@").lowercase()
        val hits = if (q.isEmpty()) emptyList() else stub.users.values.filter {
            it.id != user.id && (it.fullName.lowercase().contains(q) || it.username.contains(q))
        }
        return buildJsonObject {
            put("ok", true)
            put("users", JsonArray(hits.take(20).map { it.toCommentUser() }))
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private fun stamp(ms: Long): String =
        LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(STAMP)

    private fun StubUser.add(key: String, n: Int = 1) {
        stats[key] = (stats[key] ?: 0) + n
    }
}
