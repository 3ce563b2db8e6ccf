// The stand-in's account scripts: sign-up, sign-in, password reset, e-mail and password changes,
// profile, avatar, public profiles, blocking, time zone and team search. Users and sessions live
// in StubServer (users, sessions, userFor, requireUser); codes that the real site would e-mail
// are printed to stderr instead, as "[stub] <purpose> code for @<username>: <code>".
package cc.cd.futbolizinda.stubs

import java.time.ZoneId
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put

/** The app's code fields take exactly 5 characters (AccountSecurity*, ForgotPasswordColumnContent). */
private const val CODE_LENGTH = 5
private const val MIN_PASSWORD = 6

// Lower case after the app's normalisation; as the @mentions the app links (UserLinks.kt).
private val USERNAME = Regex("[a-z][a-z0-9_.]{2,19}")
private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

internal class AccountHandlers(private val stub: StubServer) {

    /** Codes waiting to be entered, by "purpose:userId". */
    private val codes = HashMap<String, String>()

    /** Uploaded avatars by user id: content type and bytes, served by avatar.php's GET. */
    private val avatars = HashMap<Int, Pair<String, ByteArray>>()
    private var avatarUploads = 0

    fun all(): Map<String, (StubRequest) -> JsonElement> = mapOf(
        "auth/register.php" to ::register,
        "auth/login.php" to ::login,
        "auth/logout.php" to ::logout,
        "auth/me.php" to ::me,
        "auth/forgot.php" to ::forgot,
        "username_check.php" to ::usernameCheck,
        "account.php" to ::account,
        "profile.php" to ::profile,
        "avatar.php" to ::avatar,
        "user.php" to ::publicUser,
        "block.php" to ::block,
        "timezone.php" to ::timezone,
        "team_search.php" to ::teamSearch,
    )

    // AuthResponse: a new user and session; an e-mail given waits for its code (email_pending).
    private fun register(req: StubRequest): JsonElement {
        req.allow("POST")
        val body = req.json()
        val fullName = body.str("full_name")?.trim().orEmpty()
        if (fullName.isEmpty()) throw StubError(400, "Номи пурраро ворид кунед")
        val username = checkUsername(body.str("username").orEmpty(), null)
        val email = body.str("email")?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        if (email != null) checkEmail(email, null)
        val password = checkPassword(body.str("password"))
        val user = StubUser(
            id = (stub.users.keys.maxOrNull() ?: 0) + 1,
            fullName = fullName,
            username = username,
            password = password,
            emailPending = email,
        )
        stub.users[user.id] = user
        if (email != null) sendCode("email", user, email)
        return okWith(
            "token" to JsonPrimitive(stub.newSession(user)),
            "user" to user.toJson(),
            "email_pending" to JsonPrimitive(email),
        )
    }

    // AuthResponse: "email" may hold the e-mail or the username.
    private fun login(req: StubRequest): JsonElement {
        req.allow("POST")
        val body = req.json()
        val user = stub.findUser(body.str("email").orEmpty())
        if (user == null || user.password != body.str("password")) {
            throw StubError(401, "Логин ё рамз нодуруст аст")
        }
        return okWith("token" to JsonPrimitive(stub.newSession(user)), "user" to user.toJson())
    }

    // MessageResponse: forgets the session token (a guest gets the same answer).
    private fun logout(req: StubRequest): JsonElement {
        req.allow("POST")
        req.token?.let { stub.sessions.remove(it) }
        return okWith("message" to JsonPrimitive("Шумо аз акаунт баромадед"))
    }

    // MeResponse: the session's user.
    private fun me(req: StubRequest): JsonElement {
        req.allow("GET")
        return okWith("user" to stub.requireUser(req).toJson())
    }

    // ForgotResponse: "send" logs a code for the account's confirmed e-mail; "reset" sets the password.
    private fun forgot(req: StubRequest): JsonElement {
        req.allow("POST")
        val body = req.json()
        val user = stub.findUser(body.str("login").orEmpty()) ?: throw StubError(404, "Корбар ёфт нашуд")
        return when (val action = body.str("action")) {
            "send" -> {
                val email = user.email?.takeIf { user.emailVerified }
                    ?: return okWith(
                        "masked" to JsonNull,
                        "message" to JsonPrimitive("Ба ин ҳисоб почта пайваст нест — ба админ муроҷиат кунед"),
                    )
                sendCode("reset", user, email)
                okWith("masked" to JsonPrimitive(mask(email)))
            }
            "reset" -> {
                takeCode("reset", user, body.str("code"))
                user.password = checkPassword(body.str("password"))
                // A new password signs the account out everywhere.
                stub.sessions.values.removeAll { it == user.id }
                okWith("message" to JsonPrimitive("Рамзи нав гузошта шуд"))
            }
            else -> throw StubError(400, "unknown action: $action")
        }
    }

    // UsernameCheckResponse: available, or not with the reason (invalid or taken) in error.
    private fun usernameCheck(req: StubRequest): JsonElement {
        req.allow("GET")
        val username = req.param("u")?.trim()?.removePrefix("@")?.lowercase().orEmpty()
        val error = try {
            checkUsername(username, stub.userFor(req))
            null
        } catch (e: StubError) {
            e.message
        }
        return okWith(
            "username" to JsonPrimitive(username),
            "available" to JsonPrimitive(error == null),
            "error" to JsonPrimitive(error),
        )
    }

    // AccountResponse: GET shows the e-mail state; POST runs the AuthViewModel actions.
    private fun account(req: StubRequest): JsonElement {
        req.allow("GET", "POST")
        val user = stub.requireUser(req)
        if (req.method == "GET") return accountJson(user)
        val body = req.json()
        var masked: String? = null
        when (val action = body.str("action")) {
            "email_request" -> {
                val email = body.str("email")?.trim()?.lowercase().orEmpty()
                checkEmail(email, user)
                user.emailPending = email
                sendCode("email", user, email)
            }
            "email_resend" -> {
                val email = user.emailPending ?: throw StubError(400, "Почтаи интизорӣ нест")
                sendCode("email", user, email)
            }
            "email_confirm" -> {
                val email = user.emailPending ?: throw StubError(400, "Почтаи интизорӣ нест")
                takeCode("email", user, body.str("code"))
                checkEmail(email, user)
                user.email = email
                user.emailVerified = true
                user.emailPending = null
            }
            "email_cancel" -> {
                user.emailPending = null
                codes.remove("email:${user.id}")
            }
            "password_request" -> {
                val email = user.email?.takeIf { user.emailVerified }
                    ?: throw StubError(400, "Аввал почтаи электрониро илова ва тасдиқ кунед")
                sendCode("password", user, email)
                masked = mask(email)
            }
            "password_change" -> {
                // The e-mailed code in "code", the new password in "password".
                val password = checkPassword(body.str("password"))
                takeCode("password", user, body.str("code"))
                user.password = password
                // Other devices are signed out; this session stays.
                stub.sessions.entries.removeAll { it.value == user.id && it.key != req.token }
            }
            "delete" -> {
                if (user.password != body.str("password")) throw StubError(403, "Рамз нодуруст аст")
                if (user.isAdmin) throw StubError(403, "Акаунти админро нест кардан мумкин нест")
                stub.users.remove(user.id)
                stub.sessions.values.removeAll { it == user.id }
                stub.users.values.forEach { it.blocked.remove(user.id) }
                codes.keys.removeAll { it.endsWith(":${user.id}") }
                return okWith("deleted" to JsonPrimitive(true))
            }
            else -> throw StubError(400, "unknown action: $action")
        }
        return JsonObject(accountJson(user) + ("masked" to JsonPrimitive(masked)))
    }

    // MeResponse: full_name and username when given (not null), fav_team when the key is present.
    private fun profile(req: StubRequest): JsonElement {
        req.allow("POST")
        val user = stub.requireUser(req)
        val body = req.json()
        val fullName = body.str("full_name")?.trim()
        if (fullName != null && fullName.isEmpty()) throw StubError(400, "Номи пурраро ворид кунед")
        val username = body.str("username")?.trim()?.removePrefix("@")?.lowercase()?.takeIf { it.isNotEmpty() }
            ?.let { checkUsername(it, user) }
        val favTeam = when (val fav = body["fav_team"]) {
            null -> user.favTeam
            is JsonObject -> fav.str("team_id")?.takeIf { it.isNotBlank() }?.let { id ->
                buildJsonObject {
                    put("team_id", id)
                    put("team_name", fav.str("team_name").orEmpty())
                    put("crest", fav.str("crest").orEmpty())
                }
            }
            else -> null
        }
        if (fullName != null) user.fullName = fullName
        if (username != null) user.username = username
        user.favTeam = favTeam
        return okWith("user" to user.toJson())
    }

    // POST: MeResponse; a multipart "image" is kept and its URL set, the form field remove=1
    // clears it. GET ?id=: that user's kept image.
    private fun avatar(req: StubRequest): JsonElement {
        req.allow("GET", "POST")
        if (req.method == "GET") {
            val (type, bytes) = avatars[req.intParam("id", 0)] ?: throw StubError(404, "Акс ёфт нашуд")
            throw StubBytes(type, bytes)
        }
        val user = stub.requireUser(req)
        val form = req.form()
        val fileName = form["image"]
        user.avatar = when {
            form["remove"] == "1" -> null.also { avatars.remove(user.id) }
            fileName != null -> {
                val bytes = req.file("image")?.takeIf { it.isNotEmpty() } ?: throw StubError(400, "Акс холӣ аст")
                avatars[user.id] = (CHAT_MIME[fileName.substringAfterLast('.', "").lowercase()] ?: "image/jpeg") to bytes
                // A new address for each upload, so no image cache shows the old one.
                "${req.baseUrl}avatar.php?id=${user.id}&v=${++avatarUploads}"
            }
            else -> throw StubError(400, "Акс фиристода нашуд")
        }
        return okWith("user" to user.toJson())
    }

    // PublicUserResponse: by id or username, with is_me and is_blocked for the viewer.
    private fun publicUser(req: StubRequest): JsonElement {
        req.allow("GET")
        val username = req.param("username")
        val user = if (username != null) {
            val key = username.trim().removePrefix("@").lowercase()
            stub.users.values.firstOrNull { it.username == key }
        } else {
            stub.users[req.intParam("id", 0)]
        } ?: throw StubError(404, "Корбар ёфт нашуд")
        val viewer = stub.userFor(req)
        return okWith(
            "user" to user.toPublic(),
            "is_me" to JsonPrimitive(viewer?.id == user.id),
            "is_blocked" to JsonPrimitive(viewer?.blocked?.contains(user.id) == true),
        )
    }

    // BlockListResponse: the viewer's blocked users; POST {user_id, action} changes the list first.
    private fun block(req: StubRequest): JsonElement {
        req.allow("GET", "POST")
        val user = stub.requireUser(req)
        if (req.method == "POST") {
            val body = req.json()
            val targetId = (body["user_id"] as? JsonPrimitive)?.intOrNull ?: throw StubError(400, "user_id missing")
            if (targetId == user.id) throw StubError(400, "Худатонро блок карда наметавонед")
            if (targetId !in stub.users) throw StubError(404, "Корбар ёфт нашуд")
            when (val action = body.str("action")) {
                "block" -> user.blocked += targetId
                "unblock" -> user.blocked -= targetId
                else -> throw StubError(400, "unknown action: $action")
            }
        }
        val items = user.blocked.mapNotNull { stub.users[it]?.toCommentUser() }
        return okWith("items" to JsonArray(items))
    }

    // TimezoneResponse: the account's IANA zone; POST stores one (blank clears it).
    private fun timezone(req: StubRequest): JsonElement {
        req.allow("GET", "POST")
        val user = stub.requireUser(req)
        if (req.method == "POST") {
            val zone = req.json().str("timezone")?.trim()?.takeIf { it.isNotEmpty() }
            if (zone != null && runCatching { ZoneId.of(zone) }.isFailure) {
                throw StubError(400, "Минтақаи вақт нодуруст аст")
            }
            user.timezone = zone
        }
        return okWith("timezone" to JsonPrimitive(user.timezone))
    }

    // TeamSearchResponse: data/teams.json entries whose name holds q.
    private fun teamSearch(req: StubRequest): JsonElement {
        req.allow("GET")
        val q = req.param("q")?.trim()?.lowercase() ?: return okWith("items" to JsonArray(emptyList()))
        val hits = stub.dataList("teams").filter { it.str("name")?.lowercase()?.contains(q) == true }
        return okWith("items" to JsonArray(hits.take(20)))
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    /** AccountResponse without masked: the e-mail state and the user. */
    private fun accountJson(user: StubUser): JsonObject = okWith(
        "account" to buildJsonObject {
            put("email", user.email)
            put("email_verified", user.emailVerified)
            put("email_pending", user.emailPending)
        },
        "user" to user.toJson(),
    )

    /** The username if well formed and not held by anyone but [self]; else a 400/409. */
    private fun checkUsername(raw: String, self: StubUser?): String {
        val username = raw.trim().removePrefix("@").lowercase()
        if (!USERNAME.matches(username)) {
            throw StubError(400, "Юзерном: 3–20 аломат, ҳарфи лотинӣ, рақам, _ ё . (аввал ҳарф)")
        }
        if (stub.users.values.any { it.username == username && it !== self }) {
            throw StubError(409, "Ин юзерном банд аст")
        }
        return username
    }

    /** A 400/409 unless the e-mail is well formed and no one but [self] uses it. */
    private fun checkEmail(email: String, self: StubUser?) {
        if (!EMAIL.matches(email)) throw StubError(400, "Почтаи электронӣ нодуруст аст")
        if (stub.users.values.any { it.email == email && it !== self }) {
            throw StubError(409, "Ин почта аллакай истифода мешавад")
        }
    }

    private fun checkPassword(password: String?): String {
        if (password == null || password.length < MIN_PASSWORD) {
            throw StubError(400, "Рамз бояд ҳадди ақал $MIN_PASSWORD аломат бошад")
        }
        return password
    }

    /** Makes a new code for the purpose and prints it where the real site would e-mail it. */
    private fun sendCode(purpose: String, user: StubUser, email: String) {
        val code = stub.randomDigits(CODE_LENGTH)
        codes["$purpose:${user.id}"] = code
        stub.mail("[stub] $purpose code for @${user.username} ($email): $code")
    }

    /** Uses up the code if it matches; else a 400. */
    private fun takeCode(purpose: String, user: StubUser, code: String?) {
        val expected = codes["$purpose:${user.id}"] ?: throw StubError(400, "Аввал код дархост кунед")
        if (code?.trim() != expected) throw StubError(400, "Код нодуруст аст")
        codes.remove("$purpose:${user.id}")
    }

    /** "farrukh@mail.tj" -> "f*****h@mail.tj". */
    private fun mask(email: String): String {
        val name = email.substringBefore('@')
        val shown = if (name.length <= 2) name.take(1) + "*" else name.first() + "*".repeat(name.length - 2) + name.last()
        return shown + "@" + email.substringAfter('@')
    }
}
