/*
 * Loads each language's content catalogue lazily from the assets, optionally replacing its string
 * values through a translation table, and adds drawing helpers for icons, a tent and game covers,
 * sound shortcuts and star records kept in the shared store. `data` resolves the entry for
 * `Lang.current`, so the first read parses and later reads reuse the result. `warm` forces that
 * first read on a background thread. `passed` checks `stars` before writing, so each level is
 * recorded at most once per game.
 *
 * Draws the picture for a cell spec inside a given rectangle. drawCell checks a KitCell's optional
 * fields in a fixed order and hands the cell to the first one that is set: clocks, base-ten
 * blocks, dice, arrays, fractions, number lines, rulers, charts, tokens, position scenes, tables,
 * solids or text. Row and table cells call drawCell again for each child. The helpers clockArt,
 * blockArt, pie, fitText and solidArt each build shapes with Curve, ell or poly and paint them
 * with toon. None of the shown functions keeps state between calls.
 */
package im.tomo.littleforest

import kotlin.math.PI
import org.json.JSONArray
import org.json.JSONObject

/** The kit catalogue: per-language content, its art, sounds and earned stars. */
object Kit {

    /**
     * Content per language, parsed lazily. The base file is read from the assets. When the
     * language has a translation table, `<tag>/Play.json` is applied to it before parsing.
     * `warm()` starts the load on a background thread.
     */
    private val banks: Map<Lang, Lazy<KitData?>> = Lang.entries.associateWith { lang ->
        lazy {
            // English starts from its own base file and every other language starts from
            // play.json; a missing base asset gives that language null data.
            val base = asset(if (lang == Lang.enUS) "play.en.json" else "play.json")
                ?: return@lazy null
            val root = JSONObject(base)
            if (lang.usesTable) {
                // A language marked as using a table throws here if its table asset is absent,
                // instead of yielding null like a missing base file.
                val table = JSONObject(
                    requireNotNull(asset("${lang.tag}/Play.json")),
                )
                // The result is discarded because `translate` rewrites `root` itself before
                // `KitData.from` reads it.
                translate(root, table)
            }
            KitData.from(root)
        }
    }

    val data: KitData? get() = banks.getValue(Lang.current).value

    fun warm() {
        // The thread only reads `data` to trigger the load. Kotlin's default `lazy` is
        // synchronized, so a main-thread read during loading waits for this one instead of parsing
        // a second time.
        Thread { data }.start()
    }

    /** Replaces, in place, every string value (keys stay as they are) that the table lists;
     * strings it does not list pass through. */
    private fun translate(value: Any, table: JSONObject): Any {
        // Numbers, booleans and other values fall through unchanged; with the table {"Apple":
        // "苹果"}, the value "Apple" becomes "苹果".
        when (value) {
            is String -> return table.optString(value, value)
            is JSONObject -> for (key in value.keys()) {
                value.put(key, translate(value[key], table))
            }
            is JSONArray -> for (i in 0 until value.length()) {
                value.put(i, translate(value[i], table))
            }
        }
        return value
    }

    // --- art ---

    fun draw(n: String, r: Rect) = drawIcon(n, r)

    /**
     * Returns true when it drew the name and false otherwise, so callers can fall back to other
     * art.
     */
    private fun drawIcon(n: String, r: Rect): Boolean {
        val px = min(r.width, r.height)
        val mid = r.mid
        when {
            n.hasPrefix("mark_") -> {
                // Strips "mark_"; Props art takes precedence, otherwise a symbol is drawn in a
                // tone chosen by name, defaulting to blue.
                val name = n.dropFirst(5).str()
                if (Props.draw(name, r)) return true
                val tone = mutableMapOf(
                    "star.fill" to C.yellow.mix(Color.black, 0.08),
                    "heart.fill" to C.red,
                    "leaf.fill" to C.green,
                    "moon.fill" to C.purple,
                )[name] ?: C.blue
                drawSymbol(name, mid, px * 0.72, tone)
                return true
            }
            // This branch must come before the "ice_" prefix: "cone" is not a number, so that
            // branch would return false for it.
            n == "ice_cone" -> {
                Curve(
                    roundedRect = Rect(mid.x - 0.5 * px, r.minY + 0.1 * px, px, px * 0.24),
                    cornerRadius = 10.0,
                ).toon(C.wood, 4.0)
                return true
            }
            // The numeric suffix picks one of eight scoop colours, e.g. "ice_10" gives 10 % 8 = 2,
            // green; a non-numeric suffix returns false.
            n.hasPrefix("ice_") -> n.dropFirst(4).toIntOrNull()?.let { c ->
                ell(mid.x, mid.y, px * 0.46, px * 0.4).toon(
                    mutableListOf(
                        C.red, C.yellow, C.green, C.blue,
                        C.purple, C.pink, Color.white, Color(0xB97F56),
                    )[c % 8],
                    4.0,
                )
                return true
            }
        }
        return false
    }

    fun tent(r: Rect) {
        // The five stripes, each 0.4 × halfBase wide, together span mid.x ± halfBase, from mid.y
        // down to baseY; the roof, the window circle and the dark door are drawn over them in that
        // order.
        val px = min(r.width, r.height) * 0.9
        val mid = r.mid
        val w = px * 0.45
        val baseY = mid.y + w
        val halfBase = px * 0.42
        mutableListOf(
            C.red, Color.white, C.red, Color.white, C.red,
        ).forEachIndexed { i, fill ->
            val left = mid.x - halfBase + i * halfBase * 0.4
            Curve(
                Rect(left, baseY - w, halfBase * 0.4, w),
            ).toon(fill, 2.5)
        }
        poly(
            mutableListOf(
                mid.x to baseY - px * 0.88,
                mid.x + halfBase * 1.2 to baseY - halfBase,
                mid.x - halfBase * 1.2 to baseY - halfBase,
            ),
        ).toon(C.yellow, 4.0)
        ell(mid.x, baseY - px * 0.62, px * 0.07, px * 0.07).toon(C.blue, 3.0)
        Curve(
            roundedRect = Rect(mid.x - px * 0.1, baseY - px * 0.28, px * 0.2, px * 0.28),
            cornerRadius = px * 0.08,
        ).toon(C.ink, 0.0)
    }

    // --- per-game art ---

    fun cover(g: KitGame, r: Rect) {
        // Game-specific cover art wins; otherwise the game's symbol is drawn at 46% of the height,
        // capped at 120.
        if (Cover.draw(g.id, r)) return
        drawSymbol(g.icon, r.mid, min(r.height * 0.46, 120.0), C.ink)
    }

    /**
     * The category picks a colour cyclically, e.g. cat 7 gives 7 % 6 = 1, red.
     */
    fun tint(g: KitGame): Color = mutableListOf(
        C.yellow, C.red, C.green, C.blue,
        C.pink, C.purple,
    )[g.cat % 6]

    // --- sounds and progress ---

    fun sfx(n: String) {
        // Any name except "wrong" plays the pop sound.
        Sfx.play(if (n == "wrong") Sfx.Sound.wrong else Sfx.Sound.pop)
    }

    /**
     * False when the game has no record yet or the level is not in its list.
     */
    fun stars(g: String, l: Int): Boolean = Store.shared.p.kit[g]?.contains(l) == true

    /** Records a star on the first pass; re-plays change nothing. */
    fun passed(g: String, l: Int) {
        if (stars(g, l)) return
        // `getOrPut` creates the game's list on its first star.
        Store.shared.edit { it.kit.getOrPut(g) { ArrayList() }.add(l) }
    }
}

// Deterministic drawing of each cell type.

/** Clock face showing `h`:`m`. */
fun clockArt(h: Int, m: Int, r: Rect) {
    val mid = r.mid
    // Keeps a 4-unit margin inside the shorter side. For example, a 200×150 rect gives rad 71.
    val rad = min(r.width, r.height) / 2 - 4
    val face = ell(mid.x, mid.y, rad, rad)
    // Rim width is 6% of the radius. It is also used as the minute-hand width and as the
    // centre-dot radius.
    val rim = rad * 0.06
    face.toon(Color.white, rim)
    for (k in 1 until 13) {
        // The −π/2 shift sends k=3 to angle 0 (right) and k=12 to 3π/2, where sin is −1, so the 12
        // sits straight above the centre.
        val a = k.d * PI / 6 - PI / 2
        drawText(k.toString(), Pt(mid.x + cos(a) * rad * 0.78, mid.y + sin(a) * rad * 0.78), rad * 0.19)
    }
    // A hand from the centre; angle 0 points up and grows clockwise.
    fun hand(angle: Double, len: Double, width: Double, color: Color) {
        val p = Curve()
        p.move(mid)
        // Using sin for x and −cos for y turns an angle that is zero at the top into a point that
        // moves clockwise on screen as the angle grows.
        p.addLine(Pt(mid.x + sin(angle) * len, mid.y - cos(angle) * len))
        p.line(width, color)
    }
    // The hour hand also moves with the minutes. At 3:30 the angle is (3+0.5)·π/6 = 7π/12, halfway
    // between 3 and 4. The h % 12 makes 0 and 12 draw the same.
    hand(((h % 12).d + m.d / 60) * PI / 6, 0.44 * rad, 0.09 * rad, C.red)
    // Each minute is π/30. For example, m=15 gives π/2, which points right.
    hand(m.d * PI / 30, 0.66 * rad, rim, C.ink)
    // The centre dot is painted last so that it covers where the two hands meet.
    ell(mid.x, mid.y, rim, rim).toon(C.yellow, 2.0)
}

/** Draws `s` centred in `r`, shrinking it to fit the width. */
fun fitText(s: String, r: Rect, color: Color = C.ink, max: Double = 96.0) {
    // The starting size is capped by max and by 72% of the rect height.
    val size = min(max, r.height * 0.72)
    val w = textWidth(s, cute(size, Weight.black))
    // The size is scaled down by the ratio of the allowed width to the measured width. For
    // example, w=300 in a 200-wide rect gives a factor of 184/300.
    val fit = if (w > r.width * 0.92) size * (r.width * 0.92 / w) else size
    drawText(s, r.mid, fit, color)
}

/** Slice `i` of a circle cut into `n` equal slices, starting at the top. */
fun pie(c: Pt, rad: Double, i: Int, n: Int): Curve {
    val p = Curve()
    // Slice 0 starts at the top. For n=4, i=1 starts at angle 0, the right side.
    val start = i.d * 2.0 * PI / n.d - PI / 2
    // A single slice is simply the whole circle.
    if (n == 1) return ell(c.x, c.y, rad, rad)
    p.move(c)
    p.addArc(c, rad, start, 2 * PI / n.d + start, true)
    // Closing the path runs back to the centre, which turns the arc into a wedge.
    p.close()
    return p
}

/** Base-ten blocks: one column for each non-zero digit of `n`. */
fun blockArt(n: Int, r: Rect) {
    // Splits n into place digits. For example, 1203 gives (1000,1),(100,2),(10,0),(1,3), and the
    // filter then drops the tens. The thousands digit is not taken mod 10, so 12000 gives a
    // thousands digit of 12.
    val parts = mutableListOf(Pair(1000, n / 1000), Pair(100, n / 100 % 10), Pair(10, n / 10 % 10), Pair(1, n % 10))
        .filter { it.second > 0 }
    // Each remaining place gets an equal column. The max keeps the divisor at least 1 when n is 0,
    // and then nothing is drawn.
    val w = r.width / max(1, parts.count).d
    for ((k, part) in parts.enumerated()) {
        val (place, digit) = part
        val slot = Rect(r.minX + k.d * w, r.minY, w, r.height).insetBy(8.0, 8.0)
        // Tens rods stand side by side in one row. Other places use up to 3 columns and
        // ceil(digit/3) rows, so a digit of 7 gives a 3×3 grid.
        val cols = min(digit, if (place == 10) 10 else 3)
        val rows = if (place == 10) 1 else (digit + 2) / 3
        val grid = Grid(slot, cols, rows, 110.0)
        for (t in 0 until digit) {
            val cell = grid.rect(t).insetBy(3.0, 3.0)
            val color = mutableMapOf(1 to C.yellow, 10 to C.green, 100 to C.blue, 1000 to C.red)[place]!!
            when (place) {
                1 -> {
                    // A unit block is a square no larger than 26.
                    val sz = min(cell.width, 26.0)
                    Curve(Rect(cell.midX - sz / 2, cell.midY - sz / 2, sz, sz)).toon(color, 1.8)
                }
                10 -> {
                    // A ten is a rod up to 150 tall, centred in the slot and cut into ten equal
                    // segments.
                    val h = min(slot.height, 150.0)
                    val bw = min(cell.width, 22.0)
                    val rod = Rect(cell.midX - bw / 2, slot.midY - h / 2, bw, h)
                    for (u in 0 until 10) {
                        Curve(Rect(rod.minX, rod.minY + u.d * h / 10, rod.width, h / 10)).toon(color, 1.4)
                    }
                }
                else -> {
                    // Hundreds and thousands are drawn as one square per block, with the place
                    // value written on it.
                    val sz = min(cell.width, cell.height)
                    Curve(null, null, Rect(cell.midX - sz / 2, cell.midY - sz / 2, sz, sz), 6.0).toon(color, 2.0)
                    drawText(place.toString(), cell.mid, sz * 0.3, Color.white)
                }
            }
        }
    }
}

/** X position of `value` on a number line running from line[0] to line[1]. */
fun kitTickX(value: Int, line: List<Int>, r: Rect): Double {
    val a = line[0]; val b = line[1]
    return r.minX + 30 + (r.width - 60) * (value - a) / max(1, b - a)
}

/**
 * Draws a cell spec inside `r`. Recursive for .row.
 */
fun drawCell(c: KitCell, r: Rect) {
    // The fields are tested in the order below, and the first one that is set wins. So, for
    // example, a cell with both n and i is drawn as a repeated grid.
    val row = c.row
    if (row != null) {
        // A two-item row led by a number line or array is stacked instead. The first item takes
        // the top 66% of the height, and the second takes 30% starting at 68%.
        if (row.count == 2 && (row[0].nl != null || row[0].ar != null)) {
            drawCell(row[0], Rect(r.minX, r.minY, r.width, 0.66 * r.height))
            drawCell(row[1], Rect(r.minX, r.minY + r.height * 0.68, r.width, r.height * 0.3))
            return
        }
        val weights = mutableListOf<Double>()
        for (c2 in row) {
            val n = c2.n
            val s = c2.s
            // Count cells widen with sqrt(n), with a minimum of 1.1, so n=9 gives 2.4. Strings
            // longer than 2 characters weigh 1.1 and shorter ones 0.55. Everything else weighs
            // 1.0.
            val w = if (n != null) max(1.1, sqrt(n.d) * 0.8)
                    else if (s != null) if (s.count > 2) 1.1 else 0.55
                    else 1.0
            weights.add(w)
        }
        val sum = weights.sum()
        // Width per unit of weight is capped at 230 so that short rows do not stretch. The next
        // line centres the total width.
        val usedW = min(r.width / sum, 230.0)
        var x = r.midX - (sum * usedW) / 2
        for ((c2, wt) in row.zip(weights)) {
            val w = usedW * wt
            drawCell(c2, Rect(x, r.minY, w, r.height).insetBy(4.0, 4.0))
            x += w
        }
        return
    }

    val n = c.n
    val i = c.i
    if (n != null && i != null) {
        if (n <= 0) { drawText("0", r.mid, 60.0); return }
        var cols = 1
        // Adds columns while cols·height/width is below the row count, stopping at n. For a
        // 300×100 rect with n=6, the loop ends at 6 columns and 1 row.
        while (cols.d / r.width * r.height < ceil(n.d / cols.d) - 0.01 && cols < n) cols += 1
        // Wide rects holding more than 5 items get at least 5 columns.
        if (n > 5 && r.width > r.height * 1.3) cols = max(cols, min(5, n))
        val rows = (n + cols - 1) / cols
        val grid = Grid(r, cols, rows, 96.0)
        for (k in 0 until n) {
            Kit.draw(i, grid.rect(k).insetBy(3.0, 3.0))
        }
        return
    }

    val img = c.i
    if (img != null) {
        // k scales the image about the rect centre. For example, 0.5 draws it at half size.
        val k = c.k ?: 1.0
        Kit.draw(img, Rect(r.midX - (r.width * k) / 2, r.midY - (r.height * k) / 2, r.width * k, r.height * k))
        return
    }

    val cl = c.c
    if (cl != null) { clockArt(cl[0], cl[1], r); return }

    val b = c.b
    if (b != null) {
        // A value that is exactly one place value is shown as a number. Any other value is drawn
        // as blocks.
        if (mutableListOf(1, 10, 100, 1000).contains(b)) fitText(b.toString(), r) else blockArt(b, r)
        return
    }

    val dm = c.dm
    if (dm != null) {
        // The die size lets two dice sit side by side. Die 0 ends at midX and die 1 starts there.
        val dice = min(r.width / 2.0, r.height) - 4
        for ((idx, v) in dm.enumerated()) {
            val x = r.midX - dice + idx.d * dice
            val y = r.midY - dice / 2.0
            val rr = Rect(x, y, dice, dice)
            Curve(null, null, rr, 10.0).toon(Color.white, 3.0)
            // Pip positions on a 3x3 grid, indexed by face value.
            val cols = mutableListOf<List<Int>>(
                mutableListOf(),
                mutableListOf(4),
                mutableListOf(0, 8),
                mutableListOf(0, 4, 8),
                mutableListOf(0, 2, 6, 8),
                mutableListOf(0, 2, 4, 6, 8),
                mutableListOf(0, 2, 3, 5, 6, 8)
            )[min(v, 6)]
            // Pip index k maps to column k%3 and row k/3, placed at 0.25, 0.5 or 0.75 of the die
            // side.
            for (k in cols) {
                val col = (k % 3).d; val row = (k / 3).d
                ell(rr.minX + (0.25 + col * 0.25) * dice, rr.minY + (0.25 + row * 0.25) * dice, dice * 0.085, dice * 0.085).toon(C.ink, 0.0)
            }
        }
        return
    }

    val ar = c.ar
    if (ar != null) {
        // ar[0] is the row count and ar[1] the column count. t / ar[1] is the row, so each row
        // takes the next of five colours in turn.
        val grid = Grid(r, ar[1], ar[0], 54.0)
        for (t in 0 until ar[0] * ar[1]) {
            val rr = grid.rect(t)
            val cols = mutableListOf(C.red, C.yellow, C.green, C.blue, C.purple)
            ell(rr.midX, rr.midY, grid.cell * 0.4, grid.cell * 0.4).toon(cols[(t / ar[1]) % 5], 2.0)
        }
        return
    }

    val f = c.fr
    if (f != null) {
        val rad = min(r.width, r.height) / 2 - 6
        for (k in 0 until f[1]) {
            // Uses fr[1] slices. The first fr[0] slices are red only when fr[2] is 1; every other
            // slice takes the fixed fill colour.
            pie(r.mid, rad, k, f[1]).toon(if (k < f[0] && f[2] == 1) C.red else Color(16771512), 3.0)
        }
        return
    }

    val vc = c.vert
    if (vc != null) {
        // Lays out a vertical sum: vc[0] above, vc[2] below and the operator vc[1] on the left. A
        // rule line runs under them, with a red "?" beneath.
        val size = min(90.0, r.height * 0.26)
        val x = r.midX + size * 1.4
        drawCellRight(size, x, vc[0], r.midY - size * 1.1)
        drawCellRight(size, x, vc[2], r.midY)
        drawText(vc[1], Pt(x - size * 2.6, r.midY), size)
        Curve().let { it.move(Pt(x - size * 3.0, r.midY + size * 0.65)); it.addLine(Pt(x + 10, r.midY + size * 0.65)); it.line(6.0) }
        drawText("?", Pt(x - size * 0.4, r.midY + size * 1.25), size * 0.9, C.red)
        return
    }

    val nlV = c.nl
    if (nlV != null) {
        // b is forced above a so that the range is never empty.
        val a = nlV[0]; val b = max(nlV[1], nlV[0] + 1)
        val y = r.midY
        // The step is at least nlV[3], at least 1, and at least a twentieth of the range. For
        // example, 0..100 with nlV[3] = 1 gives a step of 5.
        val step = max(nlV[3], (b - a) / 20, 1)
        Curve().let { it.move(Pt(drawCellTickX(nlV, r, a), y)); it.addLine(Pt(drawCellTickX(nlV, r, b), y)); it.line(7.0) }
        val ticks = arr(stride(a, to = b, by = step))
        // Only every labelEvery-th tick gets a label, which keeps the labels to about eleven.
        val labelEvery = max(1, ticks.count / 11)
        for ((k, t) in ticks.enumerated()) {
            Curve().let { it.move(Pt(drawCellTickX(nlV, r, t), y - 10)); it.addLine(Pt(drawCellTickX(nlV, r, t), y + 10)); it.line(4.0) }
            if (k % labelEvery == 0) drawText(t.toString(), Pt(drawCellTickX(nlV, r, t), y + 34), 24.0)
        }
        ell(drawCellTickX(nlV, r, nlV[2]), y, 14.0, 14.0).toon(C.yellow, 4.0)
        // A fifth entry adds a second, green marker. Without it, a red arrow points at the first
        // marker.
        if (nlV.count > 4) {
            ell(drawCellTickX(nlV, r, nlV[4]), y, 14.0, 14.0).toon(C.green, 4.0)
        } else {
            val xx = drawCellTickX(nlV, r, nlV[2])
            drawSymbol("arrow.down", Pt(xx, y - 42), 34.0, C.red)
        }
        return
    }

    val ruV = c.ru
    if (ruV != null) {
        val count = ruV[0]
        // The ruler spans at least 10 units and at least count+2. Each unit is capped at 70.
        val longest = max(count + 2, 10)
        val unit = min(r.width / (longest + 1).d, 70.0)
        val startX = r.midX - (longest.d * unit) / 2
        val body = Rect(startX, r.midY - 66, unit * count.d, 44.0)
        Curve(null, null, body, 12.0).toon(C.red, 4.0)
        // When ruV[1] is 1, the bar's length is shown as a row of dots. Otherwise a ruler numbered
        // 0 to longest is drawn under the bar.
        if (ruV[1] == 1) {
            for (k in 0 until count) ell(startX + (k.d + 0.5) * unit, r.midY + 20, unit * 0.46, unit * 0.46).toon(C.yellow, 3.0)
        } else {
            Curve(Rect(startX - 14, r.midY, longest.d * unit + 28, 80.0)).toon(Color(16771488), 3.0)
            for (k in 0..longest) {
                val tx = k.d * unit + startX
                Curve().let { it.move(Pt(tx, r.midY)); it.addLine(Pt(tx, r.midY + 22)); it.line(3.0) }
                drawText(k.toString(), Pt(tx, r.midY + 48), 24.0)
            }
        }
        return
    }

    val charts = c.ch
    if (charts != null) {
        val rowH = r.height / max(1, charts.count).d
        // Uses 5 when charts is empty. Icons share the width left after the 150-unit label area,
        // divided among at least 5 icons.
        val maxN = charts.map { it.n }.max() ?: 5
        val icon = min(rowH - 8, (r.width - 150) / max(5, maxN).d)
        for ((k, row) in charts.enumerated()) {
            val y = r.minY + k.d * rowH
            fitText(row.name, Rect(r.minX, y, 130.0, rowH), max = 26.0)
            for (t in 0 until row.n) Kit.draw(row.img, Rect(r.minX + 140 + t.d * icon, y + (rowH - icon) / 2, icon - 4, icon))
            Curve().let { it.move(Pt(r.minX, y + rowH)); it.addLine(Pt(r.maxX, y + rowH)); it.line(1.5, Color(14272680)) }
        }
        return
    }

    val tk = c.tk
    if (tk != null) {
        val token = Token(tk[0], tk[1], tk[2] == 1, tk[3])
        drawToken(token, r.mid, min(r.width, r.height))
        return
    }

    val cr = c.cr
    if (cr != null) {
        // Uses up to 5 columns in wide rects and 3 otherwise. For example, cr[1]=7 in a wide rect
        // gives 5 columns and (5+7−1)/5 = 2 rows.
        val cols = min(cr[1], if (r.width > r.height * 1.4) 5 else 3)
        val grid = Grid(r, max(1, cols), (max(1, cols) + cr[1] - 1) / max(1, cols), 130.0)
        for (k in 0 until cr[1]) Pals.draw(cr[0], grid.rect(k).insetBy(3.0, 3.0))
        return
    }

    val po = c.po
    if (po != null) {
        val sz = min(r.width, r.height) / 3
        val ctr = r.mid
        // po[1] picks the figure offset: 0 up, 1 down, 2 left, 3 right, 4 centre. camera shifts
        // the front box down for 0 and up for 1.
        val dirs = mutableListOf(Pt(0.0, -sz), Pt(0.0, sz), Pt(-sz, 0.0), Pt(sz, 0.0), Pt.zero)
        val dv = dirs[po[1]]
        val camera = when (po[1]) { 0 -> sz * 0.4; 1 -> -sz * 0.4; else -> 0.0 }
        val front = Rect(ctr.x - sz / 2, ctr.y - sz / 2 + camera, sz, sz)
        // Order sets overlap. For 4, a dark backdrop goes first, then the figure, then a lower
        // front that covers its bottom. Otherwise the front and its strip go first, with the
        // figure on top.
        if (po[1] == 4) {
            Curve(null, null, front.insetBy(0.15 * (-sz), 0.10 * (-sz)), 8.0).toon(C.wood.mix(Color.black, 0.35), 4.0)
            drawCellPal(po, ctr, sz, dv, camera)
            drawCellFront(Rect(front.minX - 0.15 * sz, front.midY + sz * 0.12, sz * 1.3, sz * 0.48))
        } else {
            drawCellFront(front)
            Curve(Rect(front.midX - sz * 0.08, front.minY + 2, sz * 0.16, sz - 4)).toon(C.yellow, 0.0)
            drawCellPal(po, ctr, sz, dv, camera)
        }
        return
    }

    val fnl = c.fnl
    if (fnl != null) {
        val startX = r.minX + 40; val width = r.width - 80; val y = r.midY
        Curve().let { it.move(Pt(startX, y)); it.addLine(Pt(startX + width, y)); it.line(7.0) }
        // Draws fnl[0] equal parts between 0 and 1 and marks tick fnl[1]. For example, [4,3] on a
        // 400-wide line marks a point 300 from the start.
        for (k in 0..fnl[0]) {
            Curve().let { it.move(Pt(drawCellSpacing(startX, width, fnl, k), y - 14)); it.addLine(Pt(drawCellSpacing(startX, width, fnl, k), y + 14)); it.line(5.0) }
        }
        drawText("0", Pt(startX, y + 42), 32.0)
        drawText("1", Pt(startX + width, y + 42), 32.0)
        ell(drawCellSpacing(startX, width, fnl, fnl[1]), y, 15.0, 15.0).toon(C.yellow, 4.0)
        val xx = drawCellSpacing(startX, width, fnl, fnl[1])
        drawSymbol("arrow.down", Pt(xx, y - 46), 36.0, C.red)
        return
    }

    val tb = c.tb
    if (tb != null) {
        // The column count comes from the first row. Cells are numbered row by row. A cell whose
        // text is "?" gets a yellow background before its contents are drawn.
        val cols = tb[0].count; val rows = tb.count
        val grid = Grid(r, cols, rows, 130.0)
        for ((t, cc) in tb.joined().enumerated()) {
            val rr = grid.rect(t)
            val highlight = cc.s == "?"
            Curve(rr.insetBy(1.5, 1.5)).toon(if (highlight) C.yellow else Color.white, 2.0)
            drawCell(cc, rr.insetBy(8.0, 8.0))
        }
        return
    }

    val sd = c.sd
    if (sd != null) { solidArt(sd, r); return }

    val s = c.s
    // A cell with none of these fields set draws nothing.
    if (s != null) fitText(s, r)
}

// Draws `s` with its centre half its width left of `x`.
private fun drawCellRight(size: Double, x: Double, s: String, y: Double) {
    // Strings of different lengths therefore share the same right side at x, which lines up the
    // digits of a vertical sum.
    drawText(s, Pt(x - textWidth(s, cute(size, Weight.black)) / 2, y), size)
}

private fun drawCellTickX(l: List<Int>, r: Rect, at: Int): Double = kitTickX(at, l, r)
private fun drawCellPal(l: List<Int>, ctr: Pt, sz: Double, dv: Pt, camera: Double) {
    val ppSz = sz * 0.48
    // The up and down positions (0 and 1) apply only 75% of the camera shift to the figure.
    val lift = if (l[1] < 2) 0.75 else 1.0
    Pals.draw(l[0], Rect(ctr.x - ppSz + dv.x, ctr.y - ppSz + dv.y + lift * camera, sz * 0.96, sz * 0.96))
}
private fun drawCellFront(r: Rect) { Curve(null, null, r, 8.0).toon(C.wood, 4.0) }
private fun drawCellSpacing(a: Double, w: Double, l: List<Int>, at: Int): Double = a + w * at.d / l[0].d

// MARK: - Solid forms

fun solidArt(kind: String, r: Rect) {
    // Every solid fills 80% of the shorter side. Unknown kinds fall through to the pointed shape.
    val s = min(r.width, r.height) * 0.8
    val cx = r.midX; val cy = r.midY
    when (kind) {
        "box" -> solidArtBlock(s, cx, cy, s * 0.6, s * 0.6, C.red)
        "ball" -> {
            ell(cx, cy, s * 0.45, s * 0.45).toon(C.blue, 3.0)
            ell(cx - s * 0.15, cy - s * 0.18, s * 0.10, s * 0.07).toon(Color.white, 0.0)
        }
        "brick" -> solidArtBlock(s, cx, cy, s * 0.80, s * 0.38, C.green)
        "cyl" -> {
            val rx = s * 0.28; val ry = s * 0.11; val h = s * 0.32
            val body = Curve()
            body.move(Pt(cx - rx, cy - h)); body.addLine(Pt(cx - rx, cy + h))
            // The bottom edge bulges downward through a control point 2·ry below it. The lighter
            // top ellipse is painted over the body afterwards.
            body.addQuadCurve(Pt(cx + rx, cy + h), Pt(cx, cy + h + ry * 2)); body.addLine(Pt(cx + rx, cy - h)); body.close()
            body.toon(C.yellow, 3.0)
            ell(cx, cy - h, rx, ry).toon(C.yellow.mix(Color.white, 0.5), 3.0)
        }
        else -> {
            val tri = Curve()
            tri.move(Pt(cx, cy - s * 0.45)); tri.addLine(Pt(cx + s * 0.36, cy + s * 0.32))
            tri.addQuadCurve(Pt(cx - s * 0.36, cy + s * 0.32), Pt(cx, cy + s * 0.56)); tri.close()
            tri.toon(C.purple, 3.0)
        }
    }
}

// A box in oblique projection: top face, side face, then the front.
private fun solidArtBlock(s: Double, cx: Double, cy: Double, w: Double, h: Double, base: Color) {
    val off = 0.22 * s
    // Centres the whole drawing, including the slanted faces. The figure runs from y−off to y+h,
    // and its middle works out to cy.
    val x = cx - (w + off) / 2; val y = cy - (h - off) / 2
    // The top face is lighter and the side face darker. The front is painted last, so it covers
    // their shared edges.
    poly(mutableListOf(Pair(x, y), Pair(x + off, y - off), Pair(x + w + off, y - off), Pair(x + w, y))).toon(base.mix(Color.white, 0.35), 3.0)
    poly(mutableListOf(Pair(x + w, y), Pair(x + w + off, y - off), Pair(x + w + off, y + h - off), Pair(x + w, y + h))).toon(base.mix(Color.black, 0.20), 3.0)
    Curve(Rect(x, y, w, h)).toon(base, 3.0)
}
