/*
 * Flags kickoff times before hour 4, which MatchesViewModel uses to append next-day early matches
 * to a day.
 */
package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.data.AppTime

/** 解析后的开球时间是否在凌晨 4 点前；为空、无法解析时返回 false */
fun isEarlyMorning(utcDate: String?): Boolean {
    if (utcDate.isNullOrBlank()) return false
    return try { AppTime.parse(utcDate)?.hour?.let { it < 4 } ?: false } catch (_: Exception) { false }
}
