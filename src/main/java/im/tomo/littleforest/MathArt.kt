/*
 * Draws the picture for each math question type, and each category icon, onto the current graphics
 * context. `draw` branches on the MathFigure subtype and reads that figure's fields. It places
 * items in a Grid, or computes positions from the given Rect, then paints with toon and line
 * strokes. `fitText`, `clock`, `pencil` and `shape` are shared helpers, and `icon` also reuses
 * `draw` for its pie. The object keeps no state between calls; only the blocks branch changes the
 * context transform, and it does so between a save and a restore.
 */
package im.tomo.littleforest

import kotlin.math.PI

// MARK: - Math figure engine
object MathArt {

    /**
     * Shrinks the size in steps of 2, starting at big, until the measured width fits r and the
     * line height (1.2 × size) fits r's height, then draws the text centred. The loop stops once
     * the size is 12 or less, so text that still overflows is drawn at that floor. Example: a
     * 40-point-high rect with big 52 steps down to 32, since 34 × 1.2 = 40.8 is still too tall.
     */
    fun fitText(s: String, r: Rect, big: Double = 52.0, c: Color = C.ink) {
        var b = big
        while (b > 12 && (textWidth(s, cute(b, Weight.black)) > r.width || b * 1.2 > r.height)) b -= 2
        drawText(s, r.mid, b, c)
    }

    /**
     * Each branch fits its picture into r. typed is used only by the sequence figure, to fill its
     * blank slot.
     */
    fun draw(q: MathFigure, r: Rect, typed: String) {
        when (q) {
            is MathFigure.objects -> {
                val (n, k, per) = listOf(q.v0, q.kind, q.per)
                // The row count is a ceiling division, so 7 items at 3 per row need 3 rows and the
                // last row is only partly filled.
                val g = Grid(r, per, (n + per - 1) / per, maxCell = 92.0)
                for (i in 0 until n) Fruit.draw(k, g.rect(i).mid, g.cell * 0.82)
            }
            is MathFigure.plates -> {
                val parts = q.v0
                // Up to four plates go two per row, or three when r is wider than 500; more than
                // four plates go three per row. Example: four plates on a narrow r give a 2 × 2
                // grid.
                val per = if (parts.count <= 4) min(parts.count, if (r.width > 500) 3 else 2) else 3
                val g = Grid(r, per, (parts.count + per - 1) / per, maxCell = 190.0)
                for ((i, n) in parts.withIndex()) {
                    val c = g.rect(i).insetBy(8.0, 8.0)
                    ell(c.midX, c.midY, c.width / 2, c.height / 2).toon(Color.white, 4.0)
                    ell(c.midX, c.midY, c.width * 0.4, c.height * 0.4).toon(Color(0xEAF5FF), 2.0)
                    // identical prop scattered on each dish
                    val k = 0
                    for (j in 0 until n) {
                        // Items are spaced evenly around the dish starting at the top (−π/2). A
                        // single item sits in the centre because its radius is zero.
                        val a = j.d * 2 * PI / n.d - PI / 2
                        val rr = if (n == 1) 0.0 else c.width * 0.22
                        Fruit.draw(k, Pt(c.midX + cos(a) * rr, c.midY + sin(a) * rr), c.width * 0.27)
                    }
                }
            }
            is MathFigure.blocks -> {
                val (h, t, o) = listOf(q.v0, q.v1, q.v2)
                // The unit size is capped at 16 and otherwise shrinks with the number of tens
                // columns, with a fixed allowance added when hundreds are present. Example: h = 0,
                // t = 2 and width 280 give 280 / (6 + 8) = 20, so u = 16.
                val u = min(16.0, r.width / (((if (h > 0) 33 else 0) + max(1, t + 1) * 2 / (if (h > 0) 2 else 1) + 8).d))
                // Estimates the drawn width of the whole figure using the same x advances as the
                // drawing below. With the example above it is 2 × 24 + 24 + 73.6 = 145.6.
                val fullW = (if (h > 0) (min(h, 3)).d * (u * 10 * 0.62 + 6) + 14 else 0.0) + t.d * (u * 1.5) + 24 + 4.6 * u
                // Scales the figure to fill r's width, capped at 1.9. The example gives min(1.9,
                // 280 / 145.6) = 1.9.
                val s2 = min(1.9, r.width / max(1.0, fullW))
                // The !! throws if no context is current. After the translate, x = 0 is the
                // figure's left edge and y = 0 is r's vertical middle, which is why the y offsets
                // below are centred on zero. restoreGState undoes the translate and scale so later
                // drawing is not shifted.
                val c = UIGraphicsGetCurrentContext()!!
                c.saveGState(); c.translateBy(r.midX - fullW * s2 / 2, r.midY); c.scaleBy(s2, s2)
                fun unit(x: Double, y: Double, s: Double, cc: Color) {
                    Curve(Rect(x, y, s, s)).toon(cc, 1.0)
                }
                for (k in 0 until h) {
                    val s2b = u * 0.62
                    // Hundreds squares, each 10 × 10 small units, sit three per row. With more
                    // than three they form two rows straddling the middle; otherwise they form one
                    // row centred on it.
                    val x = (k % 3).d * (s2b * 10 + 6); val y = (k / 3).d * (s2b * 10 + 8) - if (h > 3) s2b * 10 + 4 else s2b * 5
                    for (i in 0 until 10) for (j in 0 until 10)
                        unit(x + i.d * s2b, y + j.d * s2b, s2b, Color(0x8FD0F5))
                }
                var x = 0.0
                if (h > 0) x += (min(h, 3)).d * (6.2 * u + 6) + 14
                for (i in 0 until t) for (j in 0 until 10)
                    // Each tens value is a column of ten units, shifted up by 5u so the column is
                    // centred vertically.
                    unit(x + i.d * u * 1.5, j.d * u - u * 5, u, Color(0xA9DD86))
                x += t.d * u * 1.5 + 16
                // Ones are laid out in rows of three, starting slightly above the middle.
                for (i in 0 until o) unit(x + (i % 3).d * u * 1.5, (i / 3).d * u * 1.5 - u * 2.2, u, Color(0xFFD06B))
                c.restoreGState()
            }
            is MathFigure.sequence -> {
                val seq = q.v0
                // Three or six tiles per row, so the six-slot grid has two rows or one.
                val per = if (r.width > 560) 6 else 3
                val g = Grid(r, per, 6 / per, maxCell = 150.0)
                seq.forEachIndexed { i, value ->
                    val c = g.rect(i).insetBy(7.0, 7.0)
                    // Known values get a colour cycling through three; the blank slot is white.
                    Curve(roundedRect = c, cornerRadius = 22.0).toon(
                        if (value != null) mutableListOf(Color(0xFFE0A8), Color(0xD5EFC4),
                            Color(0xCBE7FB))[i % 3] else Color.white, 4.0)
                    // A null entry is the blank. It shows the typed answer, or a red "?" while
                    // nothing has been typed.
                    val s = value?.toString() ?: if (typed.isEmpty()) "?" else typed
                    fitText(s, c.insetBy(8.0, 8.0), 44.0, if (value == null && typed.isEmpty()) C.red else C.ink)
                }
            }
            is MathFigure.expr -> fitText(q.v0, r, big = 88.0)
            is MathFigure.bar -> {
                val parts = q.v0; val total = q.v1; val equal = q.equal
                val W = min(r.width, 620.0); val x0 = r.midX - W / 2; val y0 = r.midY
                // When the parts are unequal, each width comes from the numeric value: value / 4 +
                // 1, clamped to 1.2…4.0. Text that is not a number, such as "?", counts as 0 and
                // so gets the 1.2 minimum. With equal set, every part weighs 1.
                val num = parts.map { s ->
                    if (!equal) max(1.2, min(4.0, (s.toIntOrNull() ?: 0).d / 4.0 + 1))
                    else 1.0
                }
                var tot = 0.0; num.forEach { tot += it }
                var cur = x0
                val cols = mutableListOf(Color(0xFFC1A8), Color(0xC5E8AE), Color(0xBFE1FA))
                // Each part takes its share of W, left to right. Example: parts "8", "?", "4"
                // weigh 3, 1.2 and 2; with W = 620 and tot = 6.2 they are 300, 120 and 200 wide.
                parts.forEachIndexed { i, s ->
                    val w = num[i] * W / tot
                    val c = Rect(cur, y0 - 10, w, 78.0)
                    Curve(c).toon(if (s == "?") Color.white else cols[if (equal) 0 else i % 3], 4.0)
                    fitText(s, c.insetBy(6.0, 6.0), 34.0, if (s == "?") C.red else C.ink)
                    cur += w
                }
                // bracket spanning all parts, with the total above it
                val br = Curve()
                br.move(Pt(x0, y0 - 22)); br.addLine(Pt(x0, y0 - 40))
                br.addLine(Pt(x0 + W, y0 - 40)); br.addLine(Pt(x0 + W, y0 - 22))
                br.line(4.0)
                // The total label sits above the bracket and is red when it is the unknown.
                fitText(total, Rect(r.midX - 60, y0 - 108, 120.0, 56.0), 40.0,
                    if (total == "?") C.red else C.ink)
            }
            is MathFigure.clocks -> {
                val list = q.v0
                // One row with a column per clock. Each entry holds the hour at index 0 and the
                // minute at index 1.
                val g = Grid(r, list.size, 1, maxCell = 380.0)
                list.forEachIndexed { i, tm -> clock(g.rect(i).insetBy(10.0, 10.0), tm[0], tm[1]) }
            }
            is MathFigure.money -> {
                val notes = q.v0
                val per = min(3, notes.size)
                val g = Grid(r, per, (notes.size + per - 1) / per, maxCell = 190.0)
                notes.forEachIndexed { i, cf ->
                    val c = g.rect(i).insetBy(8.0, 8.0)
                    // Values below 10 draw as a coin labelled with cf itself. Values of 10 and
                    // above draw as a note labelled cf / 10, so cf counts in tenths; for example,
                    // cf 50 shows 5 with the yuan phrase.
                    if (cf < 10) {
                        val s = min(c.width, c.height) * 0.36
                        ell(c.midX, c.midY, s, s).toon(if (cf == 5) Color(0xE9C46A) else Color(0xD5DAE2), 4.0)
                        drawText(phrase("{0}角", "{0} jiao", cf), c.mid, s * 0.62)
                    } else {
                        val h = min(c.height, c.width * 0.55)
                        val bill = Rect(c.minX, c.midY - h / 2, c.width, h)
                        // The note colour is looked up by value; values missing from the map get
                        // white.
                        Curve(roundedRect = bill, cornerRadius = 10.0).toon(
                            mutableMapOf(10 to Color(0xCDE8B5), 50 to Color(0xD9C6F2),
                                100 to Color(0xBFE1FA), 200 to Color(0xF4D9A6),
                                500 to Color(0xC5EAD3))[cf] ?: Color.white, 4.0)
                        ell(bill.midX, bill.midY, h * 0.36, h * 0.36).toon(Color(0xFFFFFF, 0.6), 0.0)
                        fitText(phrase("{0}元", "{0} yuan", cf / 10), bill.insetBy(8.0, 6.0), 38.0)
                    }
                }
            }
            is MathFigure.tags -> {
                val list = q.v0
                val g = Grid(r, 1, list.size, maxCell = 400.0)
                val h = min(120.0, g.cell - 20)
                list.forEachIndexed { i, s ->
                    val yc = r.midY + (i.d - (list.size - 1).d / 2) * (h + 22)
                    val w = min(r.width, 400.0)
                    // Five-point tag outline with a 40-wide point on the left; the white dot drawn
                    // at +38 is the hole.
                    val path = poly(mutableListOf(
                        Pair(r.midX - w / 2, yc), Pair(r.midX - w / 2 + 40, yc - h / 2),
                        Pair(r.midX + w / 2, yc - h / 2), Pair(r.midX + w / 2, yc + h / 2),
                        Pair(r.midX - w / 2 + 40, yc + h / 2)))
                    path.toon(mutableListOf(C.yellow, Color(0xBFE1FA))[i % 2], 4.0)
                    ell(r.midX - w / 2 + 38, yc, 9.0, 9.0).toon(Color.white, 3.0)
                    fitText(s, Rect(r.midX - w / 2 + 56, yc - h / 2, w - 70, h), 44.0)
                }
            }
            is MathFigure.ruler -> {
                val pos = q.v0; val read = q.v1
                // The tick spacing fits 12 intervals plus a 40-point margin into r's width, capped
                // at 64.
                val L = min(64.0, (r.width - 40) / 12)
                val x0 = r.midX - L * 6; val y = r.midY + 20
                val body = Rect(x0 - 18, y, 12 * L + 36, 82.0)
                Curve(roundedRect = body, cornerRadius = 10.0).toon(C.yellow, 4.0)
                var i = 0
                // Draws the 13 marks from 0 to 12 with their numbers.
                while (i <= 12) {
                    val xx = x0 + i * L
                    Curve().apply { move(Pt(xx, y)); addLine(Pt(xx, y + 26)); line(3.0) }
                    drawText(i.toString(), Pt(xx, y + 50), min(24.0, L * 0.5))
                    i++
                }
                // The pencil runs from pos to read on the ruler scale, and dashed red lines drop
                // from both ends down to the ruler.
                val xs = x0 + pos.d * L; val xe = x0 + read.d * L
                pencil(xs, xe, y - 40, 44.0)
                for (v in mutableListOf(pos, read)) {
                    Curve().apply {
                        move(Pt(x0 + v.d * L, y - 70)); addLine(Pt(x0 + v.d * L, y))
                        setLineDash(mutableListOf(6.0, 6.0), 2, 0.0)
                        line(2.0, C.red)
                    }
                }
            }
            is MathFigure.lines -> {
                val xs = q.v0
                // The spacing fits ten units plus a 50-point label column, capped at 52 per unit.
                val L = min(52.0, (r.width - 70) / 10)
                val x0 = r.midX - (10 * L + 50) / 2
                val sp = min(100.0, r.height / 3)
                // Rows are centred on index 1. Colours are indexed by i from a three-entry list,
                // so xs is expected to hold at most three lengths.
                xs.forEachIndexed { i, n ->
                    val y = r.midY + (i.d - 1) * sp
                    drawText((i + 1).toString(), Pt(x0 + 14, y), 34.0)
                    pencil(x0 + 50, x0 + 50 + n.d * L, y, min(48.0, sp * 0.6),
                        mutableListOf(C.red, C.blue, C.green)[i])
                }
            }
            is MathFigure.rect -> {
                val w = q.v0; val h = q.v1; val unit = q.v2
                // The per-cell scale leaves room for the labels below and to the right of the
                // rectangle, and never exceeds 34.
                val s = min((r.width - 180) / w.d, (r.height - 90) / h.d, 34.0)
                val bodyRect = Rect(r.midX - w.d * s / 2, r.midY - h.d * s / 2 - 16, w.d * s, h.d * s)
                Curve(bodyRect).toon(Color(0xCBE7FB), 5.0)
                drawText("$w $unit", Pt(bodyRect.midX, bodyRect.maxY + 30), 28.0)
                drawText("$h $unit", Pt(bodyRect.maxX + 62, bodyRect.midY), 28.0)
            }
            is MathFigure.chart -> {
                val heights = q.v0; val u = q.unit
                // Eight grid rows sit above the base line, and the four-column block is centred
                // horizontally on r.
                val rowH = (r.height - 64) / 8; val left = r.midX - 2 * min(120.0, (r.width - 60) / 4)
                val barW = min(120.0, (r.width - 60) / 4); val baseY = r.maxY - 56
                // Draws nine horizontal lines, labelled in steps of u, with the base line heavier
                // and darker.
                for (k in 0..8) {
                    val yy = baseY - k.d * rowH
                    Curve().apply { move(Pt(left + 22, yy)); addLine(Pt(left + 22 + barW * 4, yy)); line(if (k == 0) 4.0 else 1.0, if (k == 0) C.ink else Color(0xCDBFA8)) }
                    drawText((k * u).toString(), Pt(left + 22 - 26, yy), min(20.0, rowH * 0.6))
                }
                // A bar's height is its value measured in units of u, times the row height.
                heights.forEachIndexed { i, v ->
                    val hh = v / u * rowH
                    val b = Rect(left + 22 + (i.d + 0.2) * barW, baseY - hh, barW * 0.6, hh)
                    Curve(b).toon(mutableListOf(C.red, Color(0xE4DB4A), Color(0x5CB85C), Color(0xFF4F78))[i], 3.5)
                    // Inner lines divide a bar at each whole unit below its top; a bar of one unit
                    // or less gets none.
                    for (k in 1 until max(1, v / u)) {
                        if (v / u > 1) { Curve().apply { move(Pt(b.minX, baseY - k.d * rowH)); addLine(Pt(b.maxX, baseY - k.d * rowH)); line(1.6) } }
                    }
                    // The fruit under each bar is chosen by bar index, and bar colours come from a
                    // four-entry list by the same index.
                    Fruit.draw(i, Pt(b.midX, baseY + 30), 44.0)
                }
            }
            is MathFigure.pies -> {
                val pies = q.v0
                val g = Grid(r, pies.size, 1, maxCell = 330.0)
                pies.forEachIndexed { i, p ->
                    val c = g.rect(i).insetBy(16.0, 16.0)
                    val R = c.width / 2
                    // Each pie p is cut into p[1] equal slices starting at the top, and the first
                    // p[0] slices are shaded. Example: [3, 4] shades three quarters.
                    for (k in 0 until p[1]) {
                        val a0 = k.d * 2 * PI / p[1].d - PI / 2
                        Curve().apply { move(c.mid); addArc(c.mid, R, a0, a0 + 2 * PI / p[1].d, true); close()
                            toon(if (k < p[0]) Color(0xFF9E7A) else Color(0xFFF3D6), 4.0) }
                    }
                    // With exactly two pies, a joining word is drawn at the left edge of the
                    // second cell.
                    if (pies.size == 2 && i == 0) drawText(tr("和", "and"), Pt(g.rect(1).minX, c.maxY - 20), 24.0)
                }
            }
            is MathFigure.shape -> shape(q.v0, r)
            is MathFigure.angle -> {
                val deg = q.v0
                // R is the arm length, capped at 260.
                val R = min(r.width * 0.5, r.height * 0.8, 260.0)
                // An angle up to 90° extends only to the right, so the vertex shifts left by 0.4R
                // to centre it; wider angles keep the vertex at the middle.
                val vert = Pt(r.midX - if (deg <= 90) R * 0.4 else 0.0, r.midY + R * 0.4)
                // Filled wedge of radius 60 from the horizontal arm to the angle. The end angle is
                // negative because y grows downward, so it turns upward on screen.
                Curve().apply { move(vert); addArc(vert, 60.0, 0.0, -(deg.d * PI / 180), false); close(); toon(Color(0xFFE0A8), 0.0) }
                val side = Curve()
                side.move(Pt(vert.x + R, vert.y)); side.addLine(vert)
                // The second arm points deg above the horizontal, using y − sin for the same
                // downward-y reason.
                side.addLine(Pt(vert.x + cos(deg.d * PI / 180) * R, vert.y - sin(deg.d * PI / 180) * R))
                side.line(9.0)
                ell(vert.x, vert.y, 9.0, 9.0).toon(C.red, 3.0)
            }
            is MathFigure.fan -> {
                val k = q.v0
                val W = min(r.width, 460.0); val H = min(r.height, 320.0)
                val apex = Pt(r.midX, r.midY - H / 2); val baseY = r.midY + H / 2
                mutableListOf(Pair(apex.x, apex.y), Pair(r.midX - W / 2, baseY), Pair(r.midX + W / 2, baseY))
                    .let { pts -> poly(pts).toon(Color(0xCBE7FB), 5.0) }
                // k lines from the apex split the base into k + 1 equal parts. For k = 2 and W =
                // 460 they land about 76.7 either side of the centre; k = 0 draws no lines.
                for (i in 1..k) {
                    Curve().apply {
                        move(apex); addLine(Pt(r.midX - W / 2 + i.d * W / (k + 1).d, baseY))
                        line(5.0)
                    }
                }
            }
        }
    }

    fun clock(c: Rect, h: Int, m: Int) {
        // R is half the shorter side of c, so the face stays round.
        val ctr = c.mid; val R = min(c.width, c.height) / 2
        ell(ctr.x, ctr.y, R, R).toon(C.blue, 5.0)
        ell(ctr.x, ctr.y, R * 0.87, R * 0.87).toon(Color.white, 4.0)
        var i = 1
        while (i <= 12) {
            // π/6 per hour, minus π/2, puts 12 at the top.
            val a = i.d * PI / 6 - PI / 2
            drawText(i.toString(), Pt(ctr.x + cos(a) * R * 0.66, ctr.y + sin(a) * R * 0.66), R * 0.17)
            i++
        }
        var j = 0
        while (j < 60) {
            val a = j.d * PI / 30
            Curve().apply {
                move(Pt(ctr.x + cos(a) * R * 0.85, ctr.y + sin(a) * R * 0.85))
                // Every fifth of the 60 ticks reaches further in and is thicker, marking the
                // hours.
                addLine(Pt(ctr.x + cos(a) * R * (if (j % 5 == 0) 0.77 else 0.81), ctr.y + sin(a) * R * (if (j % 5 == 0) 0.77 else 0.81)))
                line(if (j % 5 == 0) 3.0 else 1.4)
            }
            j++
        }
        // The hour hand advances with the minutes. 3:30 gives (3 + 0.5) / 12 ≈ 0.292 of a turn,
        // which is 105° from the top, halfway between 3 and 4. h % 12 makes 15 and 3 the same.
        mutableListOf(
            T4(((h % 12).d + m.d / 60) / 12, 0.34, R * 0.075, C.red),
            T4((m.d / 60), 0.52, R * 0.045, C.ink)
        ).forEach { (frac, len, wd, cc) ->
            val a = frac * 2 * PI - PI / 2
            Curve().apply {
                move(ctr); addLine(Pt(ctr.x + cos(a) * R * len, ctr.y + sin(a) * R * len))
                line(wd + 3); line(wd, cc)
            }
        }
        // The centre cap is drawn last so it covers where the hands meet.
        ell(ctr.x, ctr.y, R * 0.06, R * 0.06).toon(C.yellow, 3.0)
    }

    /**
     * Draws a pencil pointing right from x1 to x2, centred on y, with thickness len. The tip is at
     * most 0.7 len long and at most 0.4 of the pencil's length.
     */
    private fun pencil(x1: Double, x2: Double, y: Double, len: Double, c: Color = C.red) {
        val w = x2 - x1
        val tip = min(len * 0.7, w * 0.4)
        // sharpened wood cone
        poly(mutableListOf(Pair(x2 - tip, y - len / 2), Pair(x2, y), Pair(x2 - tip, y + len / 2))).toon(Color(0xF6D7A8), 3.5)
        // graphite tip
        poly(mutableListOf(Pair(x2 - tip * 0.35, y - len * 0.17), Pair(x2, y), Pair(x2 - tip * 0.35, y + len * 0.17))).toon(C.ink, 2.0)
        // pencil body
        val wood = Curve(Rect(x1, y - len / 2, x2 - tip - x1, len))
        // The body ends where the cone starts. The eraser, drawn after it, covers the body's left
        // end and is at most 0.15 of the length wide.
        wood.toon(c, 3.5)
        // eraser band
        Curve(Rect(x1, y - len / 2, min(len * 0.4, w * 0.15), len)).toon(C.pink, 3.5)
    }

    /**
     * Picks a figure by numeric code: 0 circle, 10 wide rectangle, 3, 5 and 6 regular polygons, 4
     * square, 20 and 21 boxes, 22 cylinder, 23 a circle with a highlight, and any other code a
     * cone. R is 0.46 of the shorter side of r, capped at 320.
     */
    private fun shape(name: Int, r: Rect) {
        val R = min(r.width, r.height, 320.0) * 0.46
        val midX = r.midX
        val midY = r.midY
        val fill = Color(0xFFD06B)
        // scales unit-space points by R around the centre
        fun quad(p: List<Pair<Double, Double>>, col: Color) { val pts = p.map { Pair(it.first * R + midX, it.second * R + midY) }; poly(pts).toon(col, 5.0) }
        when (name) {
            0 -> ell(midX, midY, R, R).toon(fill, 5.0)
            10 -> quad(mutableListOf(Pair(-1.2, -.65), Pair(1.2, -.65), Pair(1.2, .65), Pair(-1.2, .65)), fill)
            3, 5, 6 -> {
                // regular polygon with a vertex at the top
                val pts = (0 until name).map { k -> val a = k.d * 2 * PI / name.d - PI / 2; Pair(cos(a), sin(a)) }
                quad(pts, fill)
            }
            4 -> quad(mutableListOf(Pair(-.85, -.85), Pair(.85, -.85), Pair(.85, .85), Pair(-.85, .85)), fill)
            20, 21 -> {
                // Code 20 gives a narrower box than 21. Each box is drawn as front, top and right
                // faces, with the back edges shifted 0.42 right and up to show depth.
                val s = if (name == 20) 0.6 else 1.05
                quad(mutableListOf(Pair(-s - 0.21, -.40), Pair(s - 0.21, -.40), Pair(s - 0.21, .80), Pair(-s - 0.21, .80)), Color(0x8FD0F5))
                quad(mutableListOf(Pair(-s - 0.21, -.40), Pair(-s + 0.21, -0.8200000000000001), Pair(s + 0.21, -0.8200000000000001), Pair(s - 0.21, -.40)), Color(0xCBE7FB))
                quad(mutableListOf(Pair(s - 0.21, -.40), Pair(s + 0.21, -0.8200000000000001), Pair(s + 0.21, 0.38000000000000006), Pair(s - 0.21, .80)), Color(0x5FB2E4))
            }
            22 -> { // cylinder-ish
                // Draws the bottom rim first, then the body with no outline and the two side
                // lines, then the top rim last so it lies over the body.
                ell(midX, midY + R * 0.7, R * 0.62, R * 0.22).toon(Color(0x8FD0F5), 5.0)
                Curve(Rect(midX - R * 0.62, midY - R * 0.7, R * 1.24, R * 1.4)).toon(Color(0x8FD0F5), 0.0)
                for (s in mutableListOf(-1.0, 1.0)) Curve().apply { move(Pt(midX + s * R * 0.62, midY - R * 0.7)); addLine(Pt(midX + s * R * 0.62, midY + R * 0.7)); line(5.0) }
                ell(midX, midY - R * 0.7, R * 0.62, R * 0.22).toon(Color(0xCBE7FB), 5.0)
            }
            23 -> { ell(midX, midY, R * 0.9, R * 0.9).toon(Color(0x8FD0F5), 5.0); ell(midX - R * 0.3, midY - R * 0.35, R * 0.2, R * 0.15).toon(Color(0xFFFFFF, 0.8), 0.0) }
            else -> { // cone
                // Draws the base ellipse first, then the unoutlined triangle over it, then strokes
                // the two slanted edges on top.
                val by = midY + R * 0.6
                ell(midX, by, R * 0.7, R * 0.22).toon(Color(0x8FD0F5), 5.0)
                poly(mutableListOf(Pair(midX - R * 0.7, by), Pair(midX, midY - R * 0.9), Pair(midX + R * 0.7, by))).toon(Color(0x8FD0F5), 0.0)
                Curve().apply { move(Pt(midX - R * 0.7, by)); addLine(Pt(midX, midY - R * 0.9)); addLine(Pt(midX + R * 0.7, by)); line(5.0) }
            }
        }
    }

    // category icon
    fun icon(k: Kind) {
        // Rounded tile with white fitted text.
        fun tile(r: Rect, s: String, c: Color, big: Double = 34.0) {
            Curve(roundedRect = r, cornerRadius = 20.0).toon(c, 3.0); fitText(s, r.insetBy(8.0, 8.0), big, Color.white)
        }
        // Icons draw in fixed coordinates within a square of about 100 points.
        val r = Rect(4, 4, 92, 92)
        when (k) {
            Kind.count -> {
                // a little fruit cluster
                val g = Grid(r, 3, 3)
                // Seven fruits fill the first seven cells of a 3 × 3 grid, alternating between
                // fruit indices 0 and 3.
                for (i in 0 until 7) Fruit.draw(if (i % 2 == 0) 0 else 3, g.rect(i).mid, 28.0)
            }
            Kind.order -> {
                // Bar heights are 36, 60 and 84, all bottoming at 94, so they rise like steps.
                mutableListOf("1", "2", "3").forEachIndexed { i, t ->
                    val h = 12 + (i + 1).d * 24
                    val b = Rect(6 + i.d * 30, 94 - h, 28.0, h)
                    Curve(roundedRect = b, cornerRadius = 6.0).toon(mutableListOf(C.red, C.yellow, C.green)[i], 3.0)
                    drawText(t, Pt(b.midX, b.minY + 17), 22.0, Color.white)
                }
            }
            Kind.calc -> {
                // 2 × 2 layout, with the column taken from i % 2 and the row from i / 2.
                mutableListOf("+", "−", "×", "÷").forEachIndexed { i, t ->
                    val c = Rect(5 + (i % 2).d * 46, 5 + (i / 2).d * 46, 43.0, 43.0)
                    Curve(roundedRect = c, cornerRadius = 12.0).toon(mutableListOf(C.red, C.blue, C.green, C.purple)[i], 3.0)
                    drawText(t, c.mid, 32.0, Color.white)
                }
            }
            // Two quadrilaterals meeting at x = 50 form the open pages.
            Kind.story -> {
                // book + ?
                poly(mutableListOf(Pair(50.0, 24.0), Pair(94.0, 14.0), Pair(94.0, 80.0), Pair(50.0, 90.0))).toon(C.cream, 3.0)
                poly(mutableListOf(Pair(50.0, 24.0), Pair(6.0, 14.0), Pair(6.0, 80.0), Pair(50.0, 90.0))).toon(Color(0xFFE9B8), 3.0)
                drawText("?", Pt(72, 50), 34.0, C.red)
                Fruit.draw(0, Pt(28, 52), 30.0)
            }
            Kind.share -> {
                // Reuses the pie figure with three of four slices shaded. The Rect extends 10 past
                // each side of the icon area, offsetting part of the 16-point inset that the pie
                // branch applies.
                MathArt.draw(MathFigure.pies(mutableListOf(mutableListOf(3, 4))), Rect(-10, -10, 120, 120), "")
            }
            // Clock face set to 3:00.
            Kind.time -> clock(r, 3, 0)
            Kind.money -> { // money
                Curve(roundedRect = Rect(4, 14, 80, 48), cornerRadius = 8.0).toon(Color(0xCDE8B5), 3.0)
                ell(44.0, 38.0, 15.0, 15.0).toon(Color.white, 2.4); ell(72.0, 68.0, 24.0, 24.0).toon(C.yellow, 3.0)
                drawText(tr("元", "¥"), Pt(72, 68), 24.0)
            }
            Kind.measure -> { // ruler
                Curve(roundedRect = Rect(2, 54, 96, 34), cornerRadius = 6.0).toon(C.yellow, 3.0)
                // Eight ticks 11.4 apart, alternating long and short.
                for (i in 0 until 8) { val x = 10 + i.d * 11.4; Curve().apply { move(Pt(x, 54.0)); addLine(Pt(x, if (i % 2 == 0) 72.0 else 64.0)); line(2.4) } }
                pencil(8.0, 92.0, 30.0, 26.0)
            }
            Kind.chart -> { // chart
                mutableListOf(40.0, 70.0, 28.0, 56.0).forEachIndexed { i, h ->
                    Curve(Rect(10 + i.d * 21, 90 - h, 17.0, h)).toon(mutableListOf(C.red, C.yellow, C.green, C.blue)[i], 3.0)
                }
                // Axis lines along the left and bottom edges.
                Curve().apply { move(Pt(4, 6)); addLine(Pt(4, 92)); addLine(Pt(98, 92)); line(4.0) }
            }
            else -> { // shape stack
                poly(mutableListOf(Pair(50.0, 4.0), Pair(84.0, 54.0), Pair(16.0, 54.0))).toon(C.red, 3.0)
                ell(28.0, 72.0, 23.0, 23.0).toon(C.blue, 3.0); Curve(Rect(54, 52, 40, 40)).toon(C.yellow, 3.0)
            }
        }
    }
}
