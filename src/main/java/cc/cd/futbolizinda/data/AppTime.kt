package cc.cd.futbolizinda.data

import android.content.Context
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/** Время приложения: один источник для всего UI.
 *  Часовой пояс = выбранный пользователем вручную, иначе — пояс телефона.
 *  Текущее время = локальные часы телефона + сдвиг до серверного now.
 *  Пояс устройства НЕ подменяется. */
object AppTime {
    private const val PREFS = "fz_time"
    private const val KEY_ZONE = "zone"

    /**
     * Volatile so a value written on one thread is seen by readers on others.
     */
    @Volatile var pickedZone: String? = null   // выбранный пояс (IANA), null = пояс телефона
        private set
    /**
     * Stays zero until a positive server time arrives, so nowMs equals the phone clock until then.
     */
    @Volatile var skewMs: Long = 0L            // серверное now минус локальные часы
        private set

    /** Города на выбор — IANA + название; нераспознанные пояса отбрасываются. */
    val CITIES: List<Pair<String, String>> = run {
        val list = listOf(
            "Asia/Dushanbe" to "Душанбе",
            "Asia/Tashkent" to "Тошкент",
            "Asia/Samarkand" to "Самарқанд",
            "Asia/Bishkek" to "Бишкек",
            "Asia/Almaty" to "Алмаато",
            "Asia/Ashgabat" to "Ашхобод",
            "Asia/Kabul" to "Кобул",
            "Asia/Tehran" to "Теҳрон",
            "Europe/Moscow" to "Москва / Санкт-Петербург",
            "Europe/Samara" to "Самара",
            "Asia/Yekaterinburg" to "Екатеринбург",
            "Asia/Omsk" to "Омск",
            "Asia/Novosibirsk" to "Новосибирск",
            "Asia/Krasnoyarsk" to "Красноярск",
            "Asia/Irkutsk" to "Иркутск",
            "Asia/Vladivostok" to "Владивосток",
            "Europe/Kaliningrad" to "Калининград",
            "Europe/Minsk" to "Минск",
            "Europe/Kyiv" to "Киев",
            "Europe/Istanbul" to "Истанбул",
            "Asia/Dubai" to "Дубай",
            "Asia/Riyadh" to "Риёз / Макка",
            "Asia/Karachi" to "Исломобод",
            "Asia/Kolkata" to "Деҳлӣ",
            "Asia/Shanghai" to "Пекин",
            "Asia/Seoul" to "Сеул",
            "Asia/Tokyo" to "Токио",
            "Europe/Warsaw" to "Варшава",
            "Europe/Berlin" to "Берлин",
            "Europe/Prague" to "Прага",
            "Europe/Paris" to "Париж",
            "Europe/Madrid" to "Мадрид",
            "Europe/Rome" to "Рим",
            "Europe/London" to "Лондон",
            "America/New_York" to "Ню-Йорк",
            "America/Chicago" to "Чикаго",
            "America/Los_Angeles" to "Лос-Анҷелес",
        )
        // Ids the device's zone data cannot resolve are dropped, so the picker never offers an
        // unusable zone.
        list.mapNotNull { (id, title) -> valid(id)?.let { it to title } }
    }

    fun init(context: Context) {
        // A missing or unresolvable stored id counts as no choice, so the phone zone is used.
        pickedZone = valid(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ZONE, null))
    }

    /** Выбрать пояс вручную (null/"" = пояс телефона). Переживает перезапуск. */
    fun setPicked(context: Context, zone: String?) {
        val z = valid(zone)
        pickedZone = z
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Removing the key, rather than storing an empty value, keeps init's fallback to the phone
        // zone.
        if (z == null) prefs.edit().remove(KEY_ZONE).apply()
        else prefs.edit().putString(KEY_ZONE, z).apply()
    }

    /** IANA-пояс, если он распознаётся (учитывает алиас Europe/Kyiv). */
    fun valid(id: String?): String? {
        if (id.isNullOrBlank()) return null
        // Zone data that lacks Europe/Kyiv may still know Europe/Kiev; the older id is returned so
        // the choice keeps working.
        return try { ZoneId.of(id); id } catch (_: Exception) {
            if (id == "Europe/Kyiv") try { ZoneId.of("Europe/Kiev"); "Europe/Kiev" } catch (_: Exception) { null } else null
        }
    }

    fun zone(): ZoneId =
        pickedZone?.let { runCatching { ZoneId.of(it) }.getOrNull() } ?: ZoneId.systemDefault()

    fun zoneId(): String = zone().id

    /** Принять серверное now (мс): пересчитать сдвиг до локальных часов. */
    fun onServerDate(serverMs: Long) {
        // Non-positive values are ignored so a missing server time keeps the old skew. Example:
        // server 1000500, local 1000000 gives skew 500.
        if (serverMs > 0) skewMs = serverMs - System.currentTimeMillis()
    }

    /** Скорректированное под «кривые часы телефона» текущее время (мс). */
    fun nowMs(): Long = System.currentTimeMillis() + skewMs
    fun now(): Instant = Instant.ofEpochMilli(nowMs())

    /** Сегодняшняя дата в часовом поясе приложения. */
    fun today(): LocalDate = now().atZone(zone()).toLocalDate()

    /** ISO-строка (UTC или с явным смещением) → время в часовом поясе приложения. */
    fun parse(s: String?): ZonedDateTime? {
        if (s.isNullOrBlank()) return null
        return try {
            // A space between date and time is accepted. Without Z or a ±hh:mm offset after the
            // time, the value is read as UTC. Any failure gives null, and format then returns "".
            var t = s.trim().replace(' ', 'T')
            val hasZone = t.endsWith("Z") || Regex("[+-]\\d{2}:?\\d{2}$").containsMatchIn(t.substringAfter('T', ""))
            if (!hasZone) t += "Z"
            OffsetDateTime.parse(t).atZoneSameInstant(zone())
        } catch (_: Exception) { null }
    }

    /** Отформатировать ISO-время в часовом поясе приложения. */
    fun format(iso: String?, pattern: String): String {
        val z = parse(iso) ?: return ""
        return z.format(DateTimeFormatter.ofPattern(pattern))
    }

    /** Время HH:mm — всегда в часовом поясе приложения. */
    fun hm(iso: String?): String = format(iso, "HH:mm")

    /** Короткое название пояса для кнопки: город из списка либо хвост IANA. */
    fun shortName(id: String = zoneId()): String {
        // Only the part before " / " is shown: "Москва / Санкт-Петербург" becomes "Москва".
        CITIES.firstOrNull { it.first == id }?.let { return it.second.substringBefore(" / ") }
        // Ids not in the list use their last segment: America/New_York becomes "New York".
        return id.substringAfterLast('/').replace('_', ' ')
    }

    /** Смещение пояса от UTC — "UTC+5" / "UTC+4:30" / "UTC−5"; "" для нераспознанного пояса. */
    fun offsetLabel(id: String = zoneId()): String {
        val off = try {
            // The offset is taken at the current instant, so zones with daylight saving change
            // their label during the year.
            ZoneId.of(id).rules.getOffset(Instant.now()).totalSeconds
        } catch (_: Exception) { return "" }
        val sign = if (off < 0) "−" else "+"
        // Example: 19800 s gives h=5, m=30, "UTC+5:30"; zero gives "UTC+0". The minus is U+2212,
        // not a hyphen.
        val absSec = kotlin.math.abs(off); val h = absSec / 3600; val m = (absSec % 3600) / 60
        return "UTC$sign$h" + (if (m != 0) ":${m.toString().padStart(2, '0')}" else "")
    }
}
