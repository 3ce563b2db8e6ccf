/*
 * Renders a match-analysis block in Compose with up to three sections: xG figures with a share bar
 * and a cumulative step chart, a tappable shot map drawn on a scaled pitch, and a momentum bar
 * chart. MatchAnalysisContent shows each section under the same conditions that hasContent checks,
 * so a caller can use hasContent to decide whether to show the block at all. The shot map keeps
 * one piece of state, the selected shot index. The tap handler writes it, and both the pitch
 * drawing and the detail panel read it. Both time charts scale minutes against at least 90 and
 * share AxisLabels beneath them.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.network.dto.MatchAnalysis
import cc.cd.futbolizinda.network.dto.ShotDto
import cc.cd.futbolizinda.ui.theme.highlight
import cc.cd.futbolizinda.ui.theme.primaryGreen
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textLight
import java.util.Locale
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Home and away colours tint the numbers, the share bar, the chart lines and the momentum bars.
 * The shot map uses white and orange dots instead, because the pitch is filled with the same green
 * as HomeC.
 */
private val HomeC = Color(0xFF2E7D32)   // кӯрези хона
private val AwayC = Color(0xFFFB8C00)   // кӯрези меҳмон
private val PitchC = Color(0xFF2E7D32)  // сабзи майдон
private val LineC = Color(0xBFFFFFFF)    // хатҳои нишонаҳо

/**
 * Locale.US always produces a dot, so the replace reliably turns it into a comma; for example
 * 1.234 becomes "1,23". A null value shows a dash.
 */
private fun fmt2(v: Double?): String = v?.let { String.format(Locale.US, "%.2f", it).replace('.', ',') } ?: "—"

/**
 * Uses the same three conditions as MatchAnalysisContent. Momentum counts only from five points
 * up, so one to four momentum points on their own mean there is no content.
 */
fun MatchAnalysis.hasContent(): Boolean =
    xgHome != null || xgAway != null || shots.isNotEmpty() || momentum.size >= 5

@Composable
fun MatchAnalysisContent(a: MatchAnalysis, homeName: String, awayName: String) {
    // Sections keep a fixed order and each is skipped on its own; if all three are skipped, only
    // the empty padded column remains.
    Column(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
        if (a.xgHome != null || a.xgAway != null) XgSection(a)
        if (a.shots.isNotEmpty()) ShotMapSection(a.shots, homeName, awayName)
        if (a.momentum.size >= 5) MomentumSection(a, homeName, awayName)
    }
}

@Composable
private fun AnalysisTitle(title: String, tag: String? = null) {
    Row(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, color = primaryGreen, modifier = Modifier.weight(1f))
        if (tag != null) Text(tag, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, color = textLight)
    }
}

// ── xG: рақамҳо + зершакл + линияҳои кумулятивӣ ──
@Composable
private fun XgSection(a: MatchAnalysis) {
    // A missing side counts as zero for the share, while the numbers above still show a dash
    // through fmt2. If the total is zero, the bar splits evenly. Example: 1.5 and 0.5 give a share
    // of 0.75.
    val h = a.xgHome ?: 0.0
    val t = h + (a.xgAway ?: 0.0)
    val share = if (t > 0) (h / t).toFloat() else 0.5f
    Column(horizontalAlignment = Alignment.Start) {
        AnalysisTitle("xG — голҳои интизорӣ", if (a.xgEstimated) "тахминӣ" else null)
        // рақамҳо дар кӯреза
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(fmt2(a.xgHome), fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = HomeC)
            Text("xG", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = textLight, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
            Text(fmt2(a.xgAway), fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = AwayC)
        }
        // зершакл
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).height(8.dp).clip(RoundedCornerShape(6.dp)), verticalAlignment = Alignment.Top) {
            // Compose requires a weight above zero, and the clamp guarantees that. It also keeps a
            // 2% sliver visible: a share of 1.0 gives weights 0.98 and 0.02.
            Box(modifier = Modifier.weight(share.coerceIn(0.02f, 0.98f)).fillMaxHeight().background(HomeC))
            Box(modifier = Modifier.weight((1f - share).coerceIn(0.02f, 0.98f)).fillMaxHeight().background(AwayC))
        }
        // The row shows when either side has a value; the missing side then shows a dash.
        if (a.xgotHome != null || a.xgotAway != null) {
            MiniRow(fmt2(a.xgotHome), "xG ба ҳадаф (xGOT)", fmt2(a.xgotAway))
        }
        // Unlike xGOT, a missing big-chances count shows as 0.
        if (a.bigChancesHome != null || a.bigChancesAway != null) {
            MiniRow("${a.bigChancesHome ?: 0}", "Имкониятҳои калон", "${a.bigChancesAway ?: 0}")
        }
        // линияи кумулятивӣ
        val pts = a.xgPerMinute.filter { it.cumHome != null && it.cumAway != null }
        // Only points that carry both cumulative values were kept, so the fallbacks in the map
        // never apply. A chart needs at least two such points.
        if (pts.size >= 2) {
            Spacer(Modifier.height(8.dp))
            XgChart(pts.map { Triple(it.m, it.cumHome ?: 0.0, it.cumAway ?: 0.0) })
        }
    }
}

@Composable
private fun MiniRow(left: String, label: String, right: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(left, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = textDark)
        Text(label, fontSize = 12.sp, color = textLight, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
        Text(right, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = textDark)
    }
}

/**
 * Each Triple holds the minute, the cumulative home xG and the cumulative away xG. pts must not be
 * empty, because last and maxOf throw on an empty list.
 */
@Composable
private fun XgChart(pts: List<Triple<Double, Double, Double>>) {
    // The axis spans at least 90 minutes, so a chart cut short still covers full time. A later
    // last point stretches it; for example, minute 120 gives 120.
    val maxX = maxOf(90.0, pts.last().first)
    // The top of the y scale is at least 0.5 plus 10% headroom. A peak of 2.0 gives 2.2, and a
    // peak of 0.3 gives 0.55.
    val maxY = pts.maxOf { maxOf(it.second, it.third) }.let { maxOf(0.5, it) } * 1.1
    val gridColor = textLight.copy(alpha = 0.35f)
    Canvas(modifier = Modifier.fillMaxWidth().height(80.dp)) {
        val w = size.width; val h = size.height
        fun x(m: Double) = (m / maxX * w).toFloat()
        // Zero maps to the bottom edge and maxY maps to 4px below the top.
        fun y(v: Double) = (h - (v / maxY * (h - 4f))).toFloat()
        // хатти вақти нимавақт
        drawLine(gridColor, Offset(x(45.0), 0f), Offset(x(45.0), h), strokeWidth = 1.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f)))
        // Draws a staircase from the origin: the line stays flat up to each point's minute, then
        // rises straight up to that point's value. Points (10, 0.2) and (30, 0.5) trace (0,0) →
        // (10,0) → (10,0.2) → (30,0.2) → (30,0.5) → right edge.
        fun drawStep(color: Color, get: (Triple<Double, Double, Double>) -> Double) {
            val p = Path()
            var prev = 0.0
            p.moveTo(x(0.0), y(0.0))
            for (s in pts) {
                p.lineTo(x(s.first), y(prev))          // ҳамвор то лаҳзаи навбатӣ
                prev = get(s)
                p.lineTo(x(s.first), y(prev))          // афзоиш дар ҳамон лаҳза
            }
            // The line ends at w, which is x(maxX), so the last total is carried on to the end of
            // the axis.
            p.lineTo(w, y(prev))                       // то охири вақт
            drawPath(p, color, style = Stroke(width = 2.dp.toPx()))
        }
        drawStep(HomeC) { it.second }
        drawStep(AwayC) { it.third }
    }
    AxisLabels(maxX.toInt())
}

// ── Харитаи зарбаҳо ──
@Composable
private fun ShotMapSection(shots: List<ShotDto>, homeName: String, awayName: String) {
    // Keying remember on shots resets the selection when a new list arrives, so an old index does
    // not point into different data.
    var selected by remember(shots) { mutableStateOf<Int?>(null) }
    Column {
        AnalysisTitle("🎯 Харитаи зарбаҳо", "${shots.size} зарба")
        // ҷиҳати ҳамла
        Row(modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp), verticalAlignment = Alignment.Top) {
            Text("← $awayName", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = AwayC, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("$homeName →", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = HomeC, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }

        Canvas(
            modifier = Modifier.fillMaxWidth().aspectRatio(105f / 68f).clip(RoundedCornerShape(10.dp))
                .pointerInput(shots) {
                    // A tap finds the nearest shot centre by pixel distance, using the same
                    // percent-to-pixel mapping as the drawing. With strict <, a tie keeps the
                    // earlier index. An empty list leaves best null.
                    detectTapGestures { tap ->
                        val w = size.width.toFloat(); val h = size.height.toFloat()
                        var best: Int? = null; var bestD = Float.MAX_VALUE
                        shots.forEachIndexed { i, s ->
                            val cx = (s.pitchX / 100.0).toFloat() * w
                            val cy = (s.pitchY / 100.0).toFloat() * h
                            val d = sqrt((cx - tap.x) * (cx - tap.x) + (cy - tap.y) * (cy - tap.y))
                            if (d < bestD) { bestD = d; best = i }
                        }
                        // A tap farther than 28dp from every shot clears the selection instead of
                        // keeping the old one.
                        val threshold = 28.dp.toPx()
                        selected = if (bestD <= threshold) best else null
                    }
                }
        ) {
            // The pitch is drawn in 105 × 68 metre proportions. sx and sy convert metres to
            // pixels, and the aspect ratio makes them nearly equal.
            val W = size.width; val H = size.height
            val sx = W / 105f; val sy = H / 68f
            drawRect(PitchC) // заминаи майдон
            val lw = 1.2f.dp.toPx()
            val stroke = Stroke(width = lw)
            // A 1px inset keeps the outline inside the canvas.
            drawRect(LineC, Offset(1f, 1f), Size(W - 2f, H - 2f), style = stroke)   // сархат
            drawLine(LineC, Offset(W / 2f, 0f), Offset(W / 2f, H), strokeWidth = lw) // хати миёна
            val cR = 9.15f * sx
            drawCircle(LineC, radius = cR, center = Offset(W / 2f, H / 2f), style = stroke) // давраи миёна
            // The penalty areas are 16.5 m deep and 40.32 m wide and are centred vertically: (68 −
            // 40.32) / 2 = 13.84 m from the top.
            val bT = 13.84f * sy; val bW = 16.5f * sx; val bH = 40.32f * sy
            drawRect(LineC, Offset(0f, bT), Size(bW, bH), style = stroke)
            drawRect(LineC, Offset(W - bW, bT), Size(bW, bH), style = stroke)
            // The goal areas are 5.5 m deep and 18.32 m wide, with their top at (68 − 18.32) / 2 =
            // 24.84 m.
            val gT = 24.84f * sy; val gW = 5.5f * sx; val gH = 18.32f * sy
            drawRect(LineC, Offset(0f, gT), Size(gW, gH), style = stroke)
            drawRect(LineC, Offset(W - gW, gT), Size(gW, gH), style = stroke)

            // pitchX and pitchY are percentages of the canvas width and height, not metres.
            shots.forEachIndexed { i, s ->
                val cx = (s.pitchX / 100.0).toFloat() * W
                val cy = (s.pitchY / 100.0).toFloat() * H
                // The radius in metres is 0.9 + 3.2·√xG, and a missing xG counts as 0.03. For
                // example, xG 0.25 gives 0.9 + 1.6 = 2.5 m, which is then scaled by sx.
                val r = (0.9f + (sqrt((s.xg ?: 0.03).toFloat()) * 3.2f)) * sx   // радиус ∝ √xG
                val base = if (s.isHome) Color.White else Color(0xFFFFB74D)
                // Goals are filled solid; other shots are filled at 45% opacity.
                val cFill = if (s.isGoal) base else base.copy(alpha = 0.45f)
                drawCircle(cFill, r, Offset(cx, cy))
                // The ring is drawn over the fill, and the selected shot gets a thicker yellow
                // ring.
                val ring = if (selected == i) Color(0xFFFFEB3B) else base
                val ringW = if (selected == i) 2.5f.dp.toPx() else 1f.dp.toPx()
                drawCircle(ring, r, Offset(cx, cy), style = Stroke(width = ringW))
            }
        }

        // легенда
        Row(modifier = Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The legend colours match the shot dots, not the HomeC and AwayC used in the labels
            // above.
            LegendDot(Color.White, homeName); LegendDot(Color(0xFFFFB74D), awayName)
            Text("Доираи пур — гол · Андоза — xG", fontSize = 10.sp, color = textLight)
        }

        // тафсилоти зарбаи интихобшуда
        val sel = selected?.let { shots.getOrNull(it) }
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp).clip(RoundedCornerShape(10.dp)).background(highlight).padding(10.dp)
        ) {
            if (sel == null) {
                Text("Ба доира ламс кунед, то тафсилоти зарба нишон дода шавад.", fontSize = 12.sp, color = textLight)
            } else {
                // Added time is appended only when it is positive: minute 45 with 2 added gives
                // "45'+2". A missing minute shows as 0.
                val extra = sel.added?.takeIf { it > 0 }?.let { "+$it" } ?: ""
                val min = "${sel.minute ?: 0}'$extra"
                val team = if (sel.isHome) homeName else awayName
                // The minute and team are always present; playerName is dropped when it is null.
                val head = listOfNotNull(min, team, sel.playerName).joinToString(" · ")
                // The label falls back from typeLabel to type, and then to an empty string.
                Text("$head — ${sel.typeLabel ?: sel.type ?: ""}", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = textDark)
                // Null and blank parts are dropped, and the second line appears only if something
                // remains.
                val sub = listOfNotNull(
                    sel.situationLabel?.takeIf { it.isNotBlank() },
                    sel.bodyLabel?.takeIf { it.isNotBlank() }?.let { "бо $it" },
                    sel.xg?.let { "xG ${fmt2(it)}" },
                    sel.xgot?.let { "xGOT ${fmt2(it)}" }
                ).joinToString(" · ")
                if (sub.isNotBlank()) Text(sub, fontSize = 12.sp, color = textLight)
            }
        }
    }
}

@Composable
private fun LegendDot(color: Color, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A green circle with 1dp padding and then the colour forms a thin green ring, so a white
        // dot stays visible on a light background.
        Box(modifier = Modifier.size(9.dp).clip(CircleShape).background(PitchC).padding(1.dp).clip(CircleShape).background(color))
        Spacer(Modifier.width(4.dp))
        Text(label, fontSize = 10.sp, color = textLight, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.widthIn(max = 90.dp))
    }
}

// ── Momentum: сутунҳои симметрӣ (баландӣ ∝ |v|) ──
@Composable
private fun MomentumSection(a: MatchAnalysis, homeName: String, awayName: String) {
    // The section is only called with five or more points, so maxOf never meets an empty list.
    val pts = a.momentum
    val maxX = maxOf(90.0, pts.maxOf { it.m })
    val gridColor = textLight.copy(alpha = 0.4f)
    Column {
        AnalysisTitle("⚡ Momentum — фишори дастаҳо", null)
        Row(modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp), verticalAlignment = Alignment.Top) {
            Text("▲ $homeName", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = HomeC, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("$awayName ▼", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = AwayC, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Canvas(modifier = Modifier.fillMaxWidth().height(90.dp)) {
            val w = size.width; val h = size.height
            val cy = h / 2f
            fun x(m: Double) = (m / maxX * w).toFloat()
            drawLine(gridColor, Offset(0f, cy), Offset(w, cy), strokeWidth = 1f)                  // хати нул
            drawLine(gridColor, Offset(x(45.5), 0f), Offset(x(45.5), h), strokeWidth = 1f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f)))
            // Each bar is 85% of one minute's width, which leaves gaps between neighbouring
            // minutes. For example, w = 900 and maxX = 90 give 10px per minute and 8.5px bars.
            val barW = ((w / maxX) * 0.85).toFloat()
            for (p in pts) {
                // Values are clamped to ±100. Positive values rise above the centre line in home
                // colour, negative values drop below it in away colour, and zero draws nothing.
                val v = p.v.coerceIn(-100, 100)
                if (v == 0) continue
                val cx = x(p.m)
                // The bar length scales to half the height minus 2px. With cy = 45, a value of 50
                // gives 21.5px.
                val half = (abs(v) / 100f) * (cy - 2f)
                drawRect(if (v > 0) HomeC else AwayC, topLeft = Offset(cx - barW / 2f, if (v > 0) cy - half else cy), size = Size(barW, half))
            }
        }
        AxisLabels(maxX.toInt())
    }
}

/**
 * The labels place 0 at the left, 45 centred and the axis maximum at the right, with the maximum
 * cut to whole minutes.
 */
@Composable
private fun AxisLabels(maxX: Int) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Text("0'", fontSize = 10.sp, color = textLight)
        Text("45'", fontSize = 10.sp, color = textLight, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
        Text("${maxX}'", fontSize = 10.sp, color = textLight)
    }
}
