/*
 * Drawing helpers for background cards. scene fills a rounded card with one of six patterns chosen
 * by category, under a clip, then strokes the card outline. curve and chain build simple paths
 * from coordinate pairs, and box strokes a rounded rectangle.
 *
 * Draws small cartoon icons, chosen by name, into a given rectangle. draw checks the name against
 * names, then hands Art.fit a block that runs paint, and paint picks one when-branch per name.
 * Each branch issues shape calls (ell, poly, chain, curve, hand-built Curve paths, box, drawText)
 * whose coordinates mostly sit in a 0 to 100 square around 50,50. The helpers leaf, face and shine
 * add details shared by several icons. Shapes within a branch are issued in the order written.
 */
package im.tomo.littleforest

import kotlin.math.PI

// 绘图小工具
private fun curve(a: Pair<Double, Double>, b: Pair<Double, Double>, m: Pair<Double, Double>): Curve {
    // Starts at a, then adds one quadratic segment given b and then m, in that order.
    val curve = Curve(); curve.move(Pt(a.first, a.second)); curve.addQuadCurve(Pt(b.first, b.second), Pt(m.first, m.second))
    return curve
}

private fun chain(v: List<Pair<Double, Double>>): Curve {
    // v must be non-empty, because v[0] throws on an empty list. Every later point adds a straight
    // line.
    val curve = Curve(); curve.move(Pt(v[0].first, v[0].second))
    v.dropFirst().forEach { curve.addLine(Pt(it.first, it.second)) }
    return curve
}

private fun box(x: Double, y: Double, w: Double, h: Double, r: Double, c: Color, lw: Double = 3.0) {
    Curve(roundedRect = Rect(x, y, w, h), cornerRadius = r).toon(c, lw)
}

/// 按类别画一张圆角背景卡；没有类别或没有绘图上下文时画普通面板。
fun scene(r: Rect, cat: Int?) {
    if (cat == null) { panel(r); return }
    // Without a current graphics context, this falls back to a plain panel, the same as a null
    // category.
    val ctx = UIGraphicsGetCurrentContext() ?: run { panel(r); return }
    val card = Curve(roundedRect = r.insetBy(1.5, 1.5), cornerRadius = 28.0)
    val w = r.width
    val h = r.height
    val x = r.minX
    val y = r.minY
    // Pattern sizes are tuned for a 400-point short side. A 200 by 300 rect gives scale 0.5.
    val scale = min(w, h) / 400.0
    // State is saved before the clip so that restoreGState removes the clip again and the border
    // stroke at the end is not clipped.
    ctx.saveGState()
    card.addClip()
    fun fill(c: Int) { Color(c).setFill(); UIRectFill(r) }
    fun hill(px: Double, hh: Double, c: Int) =
        ell(x + w * px, r.maxY, w * 0.5, h * hh).toon(Color(c), 0.0)
    when (cat) {
        0 -> { // 天空：两团白云 + 两座小山。
            fill(0xDDF2FF)
            // Each triple is an x fraction, a y fraction and a size factor for one cloud. Each
            // cloud has three puffs at offsets -26, 0 and 26 times factor and scale.
            for ((px, py, bh) in listOf(Triple(0.1, 0.12, 1.0), Triple(0.88, 0.17, 0.8))) {
                for ((dx, size) in listOf(-26.0 to 18.0, 0.0 to 26.0, 26.0 to 18.0)) {
                    val s = size * bh * scale
                    ell(x + w * px + dx * bh * scale, y + h * py, s, s).toon(Color.white, 0.0)
                }
            }
            hill(0.15, 0.2, 0xCDEBB5); hill(0.85, 0.17, 0xBFE3A4)
        }
        1 -> { // 底部两行格子布。
            fill(0xFFF3D9)
            // Cells never shrink below 24. At scale 0.5, 40 * 0.5 = 20, so 24 is used.
            val cell = max(24.0, 40.0 * scale)
            // The loop runs to maxX inclusive, so the last partial cell is covered too. With w 300
            // and cell 40, maxX is 7 and columns 0 to 7 reach 320.
            val maxX = (w / cell).toInt()
            var col = 0
            while (col <= maxX) {
                repeat(2) { row ->
                    if ((col + row) % 2 == 0) {
                        Color(0xFFD3C4).setFill()
                        UIRectFill(Rect(x + col.d * cell, r.maxY - (row + 1).d * cell, cell, cell))
                    }
                }
                col += 1
            }
        }
        2 -> { // 水下：底部沙丘、泡泡和两侧水草。
            fill(0xDDF6F4)
            ell(r.midX, r.maxY + 0.02 * h, w * 0.7, h * 0.14).toon(Color(0xFBE8BE), 0.0)
            for ((px, py, size) in listOf(
                Triple(0.05, 0.3, 10.0), Triple(0.08, 0.2, 6.0), Triple(0.95, 0.4, 12.0),
                Triple(0.92, 0.26, 7.0), Triple(0.06, 0.6, 8.0)
            )) {
                ell(x + w * px, y + h * py, size * scale, size * scale).line(3.0, Color(0xA5DEDB))
            }
            for (px in listOf(0.05, 0.95)) { // 两列水草。
                val base = x + w * px
                // Each weed runs from near the bottom to 26% of the height up, with its middle
                // point pushed right by 26 * scale.
                curve(Pair(base, r.maxY - 0.04 * h), Pair(base, r.maxY - h * 0.26), Pair(base + scale * 26.0, r.maxY - 0.15 * h))
                    .line(scale * 9.0, Color(0x8FD3A8))
            }
        }
        3 -> { // 圆点纸。
            fill(0xF1EAFF)
            Color(0xDACDF5).setFill()
            // Dots sit on a 32-point step from 24 in from the top-left. Their size is fixed and
            // not scaled.
            for (px in stride(x + 24.0, r.maxX, by = 32.0)) {
                for (py in stride(y + 24.0, r.maxY, by = 32.0)) {
                    ell(px.toDouble(), py.toDouble(), 2.4, 2.4).fill()
                }
            }
        }
        4 -> { // 顶部条纹遮棚，下沿带半圆花边。
            fill(0xFFF1E6)
            val unit = w / 12.d
            for (i in 0..11) {
                // Stripes alternate, starting with salmon at i = 0. Each stripe gets a scallop of
                // its own color at its lower edge.
                val color = if (i % 2 == 0) Color(0xFFB49F) else Color.white
                color.setFill(); UIRectFill(Rect(x + i.d * unit, y, unit, 12.0))
                ell(x + (i.d + 0.5) * unit, y + 12.0, unit / 2.0, 14.0).toon(color, 0.0)
            }
        }
        else -> { // 星空 + 两座小山。
            fill(0xE6E6FB)
            for ((px, py, s) in listOf(Triple(0.06, 0.12, 9.0), Triple(0.16, 0.07, 5.0), Triple(0.9, 0.1, 10.0),
                                       Triple(0.96, 0.3, 6.0), Triple(0.04, 0.42, 6.0), Triple(0.8, 0.06, 5.0)))
                starPath(x + w * px, y + h * py, s * scale).toon(Color(0xFFE59A), 0.0)
            hill(0.2, 0.14, 0xD5D3F5); hill(0.8, 0.1, 0xDBDBF8)
        }
    }
    ctx.restoreGState()
    card.line(3.0)
}

/** Small icons, each drawn by its name. */
object Props {

    /**
     * Twenty names, all but one with their own branch in paint; "frog" has none and falls to
     * paint's else branch. The list is public and mutable, so a name added here without a branch
     * also gets the else drawing.
     */
    val names = mutableListOf(
        "apple", "orange", "pear", "berry",
        "cake", "cookie", "candy", "egg",
        "fish", "bug", "flower", "ball",
        "car", "duck", "carrot", "cup",
        "coin", "shell", "jelly", "frog",
    )

    /**
     * Returns false without drawing when n is not in names, so paint only ever receives listed
     * names; otherwise paint runs inside Art.fit for r and the result is true.
     */
    fun draw(n: String, r: Rect): Boolean {
        if (n !in names) return false
        Art.fit(r) { paint(n) }
        return true
    }

    /**
     * Leaf is a 13 by 7 green ellipse with a stroke width of 3, shared by apple, orange and pear.
     */
    private fun leaf(x: Double, y: Double) {
        ell(x, y, 13.0, 7.0).toon(C.green, 3.0)
    }

    /**
     * Draws two eyes d to each side of x and a mouth below them. For face(50.0, 47.0, 6.0) the
     * eyes sit at x 44 and 56, the mouth ends at y 55 and its third point is at y 62.
     */
    private fun face(x: Double, y: Double, d: Double) {
        for (s in mutableListOf(-1.0, 1.0)) {
            val ex = x + s * d
            ell(ex, y, 4.0, 5.0).toon(C.ink, 0.0)
            // Each highlight is offset up and left of its eye by 1.2 and 1.8.
            ell(ex - 1.2, y - 1.8, 1.4, 1.6).toon(Color.white, 0.0)
        }
        val my = y + 8.0
        curve(Pair(x - 6.0, my), Pair(x + 6.0, my), Pair(x, y + 15.0)).line(3.0)
    }

    /**
     * A white oval at 0.6 opacity with no stroke width, used as a gloss spot.
     */
    private fun shine(x: Double, y: Double) {
        ell(x, y, 5.0, 8.0).toon(Color(0xFFFFFF, 0.6), 0.0)
    }

    private fun paint(n: String) {
        when (n) {
            "apple" -> {
                // The stem is issued before the body, so it comes first in the drawing order.
                chain(mutableListOf(Pair(50.0, 30.0), Pair(55.0, 12.0))).line(5.0)
                leaf(68.0, 17.0)
                // The body is two overlapping ellipses joined into one shape, so the stroke and
                // the fill each apply once to the combined outline.
                val body = ell(38.0, 58.0, 28.0, 31.0)
                body.append(ell(62.0, 58.0, 28.0, 31.0))
                body.line(8.0)
                body.toon(C.red, 0.0)
                shine(27.0, 48.0)
            }
            "orange" -> {
                ell(50.0, 54.0, 40.0, 40.0).toon(Color(0xFF9F40), 4.0)
                leaf(58.0, 16.0)
                // Four small darker dots spread over the peel.
                for (p in mutableListOf(Pair(40.0, 66.0), Pair(58.0, 72.0), Pair(66.0, 52.0), Pair(50.0, 50.0)))
                    ell(p.first, p.second, 2.4, 2.4).toon(Color(0xE07F1E), 0.0)
                shine(28.0, 44.0)
            }
            "pear" -> {
                // The pear, berry, egg and carrot outlines each start with move, then use two
                // addCurve calls that end back at the move point. The control points may reach
                // past the 0 to 100 square, here x -8 and 108.
                val body = Curve()
                body.move(Pt(50, 18))
                body.addCurve(Pt(50, 94), Pt(78, 20), Pt(108, 94))
                body.addCurve(Pt(50, 18), Pt(-8, 94), Pt(22, 20))
                chain(mutableListOf(Pair(50.0, 20.0), Pair(55.0, 5.0))).line(5.0)
                body.toon(Color(0xC7DC55), 4.0)
                leaf(68.0, 10.0)
                shine(34.0, 64.0)
            }
            "berry" -> {
                val body = Curve()
                body.move(Pt(50, 96))
                body.addCurve(Pt(50, 24), Pt(-8, 62), Pt(10, 14))
                body.addCurve(Pt(50, 96), Pt(90, 14), Pt(108, 62))
                body.toon(Color(0xF5596B), 4.0)
                // Six seed ovals in a staggered two-column pattern over the berry body.
                for (p in mutableListOf(
                    Pair(34.0, 46.0), Pair(64.0, 46.0), Pair(49.0, 58.0),
                    Pair(36.0, 68.0), Pair(62.0, 68.0), Pair(50.0, 80.0),
                ))
                    ell(p.first, p.second, 2.6, 3.8).toon(Color(0xFFE39A), 0.0)
                // An eight-point star-shaped top, drawn last over the upper end of the body.
                poly(mutableListOf(
                    Pair(24.0, 24.0), Pair(40.0, 20.0), Pair(50.0, 6.0), Pair(60.0, 20.0),
                    Pair(76.0, 24.0), Pair(62.0, 33.0), Pair(50.0, 28.0), Pair(38.0, 33.0),
                )).toon(C.green, 3.0)
            }
            "cake" -> {
                poly(mutableListOf(Pair(22.0, 54.0), Pair(78.0, 54.0), Pair(70.0, 94.0), Pair(30.0, 94.0)))
                    .toon(Color(0xF3B562), 4.0)
                // Each stripe runs from (x, 60) to x pulled 0.8 of the way toward 50, so 38 ends
                // at 40.4, 62 at 59.6 and 50 stays at 50. This follows the sides narrowing from 22
                // to 78 at the top to 30 to 70 at the bottom.
                for (x in mutableListOf(38.0, 50.0, 62.0)) {
                    chain(mutableListOf(Pair(x, 60.0), Pair((x - 50.0) * 0.8 + 50.0, 90.0)))
                        .line(2.5, Color(0xC98432))
                }
                ell(50.0, 46.0, 36.0, 16.0).toon(Color(0xFFB7CF), 4.0)
                ell(50.0, 32.0, 24.0, 13.0).toon(Color(0xFFD3E1), 4.0)
                ell(50.0, 16.0, 9.0, 9.0).toon(C.red, 3.5)
            }
            "cookie" -> {
                ell(50.0, 50.0, 42.0, 42.0).toon(Color(0xE7B26B), 4.0)
                for ((cx, cy, cr) in mutableListOf(
                    Triple(34.0, 36.0, 6.0), Triple(60.0, 30.0, 5.0), Triple(70.0, 54.0, 6.0),
                    Triple(44.0, 62.0, 7.0), Triple(28.0, 58.0, 4.0), Triple(60.0, 76.0, 5.0),
                    Triple(50.0, 46.0, 3.0),
                ))
                    ell(cx, cy, cr, cr).toon(Color(0x7A4A2B), 0.0)
            }
            "candy" -> {
                for (s in mutableListOf(-1.0, 1.0)) {
                    // For s = -1 the wrapper triangle runs from x 28, the left edge of the
                    // radius-28 candy, out to x 4; for s = 1 it runs from 72 to 96. Both triangles
                    // are drawn before the candy so it is issued after them.
                    val ex = s * 46.0 + 50.0
                    poly(mutableListOf(Pair(s * 22.0 + 50.0, 50.0), Pair(ex, 30.0), Pair(ex, 70.0)))
                        .toon(Color(0xFFA9D0), 4.0)
                }
                ell(50.0, 50.0, 28.0, 28.0).toon(Color(0xFF6FA8), 4.0)
                // Three semi-transparent white curved stripes across the candy at x 38, 50 and 62.
                for (x in mutableListOf(38.0, 50.0, 62.0))
                    curve(Pair(x, 30.0), Pair(x, 70.0), Pair(x + 10.0, 50.0)).line(4.0, Color(0xFFFFFF, 0.75))
            }
            "egg" -> {
                val body = Curve()
                body.move(Pt(50, 8))
                body.addCurve(Pt(50, 94), Pt(90, 22), Pt(98, 94))
                body.addCurve(Pt(50, 8), Pt(2, 94), Pt(10, 22))
                body.toon(Color(0xFFF7E8), 4.0)
                // One white highlight and two beige speckles on the shell.
                ell(38.0, 40.0, 5.0, 9.0).toon(Color.white, 0.0)
                ell(60.0, 70.0, 4.0, 4.0).toon(Color(0xEBD6B4), 0.0)
                ell(44.0, 76.0, 3.0, 3.0).toon(Color(0xEBD6B4), 0.0)
            }
            "fish" -> {
                // The tail and fin are issued before the body ellipse.
                poly(mutableListOf(Pair(70.0, 50.0), Pair(96.0, 28.0), Pair(90.0, 50.0), Pair(96.0, 72.0)))
                    .toon(C.yellow, 4.0)
                poly(mutableListOf(Pair(38.0, 28.0), Pair(58.0, 12.0), Pair(64.0, 32.0))).toon(C.yellow, 4.0)
                ell(44.0, 50.0, 36.0, 25.0).toon(Color(0x4FB8D8), 4.0)
                // Two pale curved stripes at x 48 and 62 with a stroke width of 5.
                for (xx in mutableListOf(48.0, 62.0))
                    curve(Pair(xx, 32.0), Pair(xx, 68.0), Pair(xx + 10.0, 50.0))
                        .line(5.0, Color(0xFFFFFF, 0.7))
                ell(26.0, 46.0, 6.0, 7.0).toon(Color.white, 2.5)
                ell(25.0, 47.0, 3.0, 4.0).toon(C.ink, 0.0)
                curve(Pair(14.0, 60.0), Pair(26.0, 60.0), Pair(21.0, 66.0)).line(3.0)
            }
            "bug" -> {
                // For s = -1 an antenna spans from (42, 22) to (42, 8) with its middle point at
                // (28, 6); for s = 1 it mirrors to 58 and 72.
                for (s in mutableListOf(-1.0, 1.0)) {
                    val bx = 8.0 * s + 50.0
                    curve(Pair(bx, 22.0), Pair(s * 22.0 + 50.0, 6.0), Pair(bx, 8.0)).line(4.0)
                }
                ell(50.0, 28.0, 20.0, 16.0).toon(C.ink, 3.0)
                ell(50.0, 60.0, 36.0, 34.0).toon(C.red, 4.0)
                // A vertical line from the head center down to y 94 splits the red body into two
                // wing halves.
                chain(mutableListOf(Pair(50.0, 28.0), Pair(50.0, 94.0))).line(4.0)
                for (p in mutableListOf(Pair(33.0, 48.0), Pair(67.0, 48.0), Pair(30.0, 70.0), Pair(70.0, 70.0)))
                    ell(p.first, p.second, 6.5, 6.5).toon(C.ink, 0.0)
                for (s in mutableListOf(-1.0, 1.0)) ell(s * 8.0 + 50.0, 25.0, 4.0, 4.0).toon(Color.white, 0.0)
            }
            "flower" -> {
                // Six petals, one every PI/3 radians, at distance 27 from the center 50,50. For i
                // = 0 the petal sits at (77, 50), for i = 3 at (23, 50).
                for (i in 0 until 6) {
                    val a = i.d * PI / 3.0
                    ell(cos(a) * 27.0 + 50.0, sin(a) * 27.0 + 50.0, 18.0, 18.0).toon(Color(0xFF9FC6), 4.0)
                }
                ell(50.0, 50.0, 18.0, 18.0).toon(C.yellow, 4.0)
                face(50.0, 47.0, 6.0)
            }
            "ball" -> {
                ell(50.0, 50.0, 42.0, 42.0).toon(Color.white, 4.0)
                // For each color the slice starts at i·2PI/3 − PI/2, giving −PI/2, PI/6 and 5PI/6,
                // and spans PI/3. This leaves three 60-degree white gaps between the colored
                // slices.
                for ((i, col) in mutableListOf(C.red, C.yellow, C.blue).enumerated()) {
                    val start = i.d * 2.0 * PI / 3.0 - PI / 2
                    val slice = Curve()
                    // Each slice is a wedge: moved to the center, arced along radius 42, then
                    // closed back to the center.
                    slice.move(Pt(50, 50))
                    slice.addArc(Pt(50, 50), 42.0, start, start + PI / 3, true)
                    slice.close()
                    slice.toon(col, 3.0)
                }
                ell(50.0, 50.0, 7.0, 7.0).toon(Color.white, 3.0)
            }
            "car" -> {
                // The window roof is a four-point trapezoid, closed and filled before the red body
                // box.
                val roof = Curve()
                roof.move(Pt(24, 48))
                roof.addLine(Pt(36, 22))
                roof.addLine(Pt(68, 22))
                roof.addLine(Pt(80, 48))
                roof.close()
                roof.toon(Color(0xD8F3FF), 4.0)
                box(6.0, 46.0, 88.0, 30.0, 12.0, C.red, 4.0)
                chain(mutableListOf(Pair(51.0, 24.0), Pair(51.0, 46.0))).line(4.0)
                // The wheels sit at x 28 and 72 with white hubs.
                for (x in mutableListOf(28.0, 72.0)) {
                    ell(x, 76.0, 13.0, 13.0).toon(Color(0x59606F), 4.0)
                    ell(x, 76.0, 5.0, 5.0).toon(Color.white, 0.0)
                }
                ell(89.0, 57.0, 4.0, 4.0).toon(C.yellow, 2.0)
            }
            "duck" -> {
                ell(46.0, 66.0, 38.0, 26.0).toon(C.yellow, 4.0)
                ell(66.0, 34.0, 22.0, 22.0).toon(C.yellow, 4.0)
                poly(mutableListOf(Pair(84.0, 32.0), Pair(99.0, 38.0), Pair(84.0, 44.0))).toon(Color(0xFF8F3A), 3.0)
                ell(70.0, 30.0, 4.0, 5.0).toon(C.ink, 0.0)
                curve(Pair(28.0, 62.0), Pair(54.0, 64.0), Pair(40.0, 84.0)).line(4.0)
            }
            "carrot" -> {
                // Each leaf is stroked twice along the same path, first 11 wide in the default
                // line color, then 6 wide in green, so an outline shows around the green.
                for ((lx, ly) in mutableListOf(Pair(38.0, 8.0), Pair(52.0, 4.0), Pair(66.0, 10.0))) {
                    chain(mutableListOf(Pair(52.0, 30.0), Pair(lx, ly))).line(11.0)
                    chain(mutableListOf(Pair(52.0, 30.0), Pair(lx, ly))).line(6.0, C.green)
                }
                val body = Curve()
                body.move(Pt(50, 97))
                body.addCurve(Pt(50, 24), Pt(26, 62), Pt(16, 26))
                body.addCurve(Pt(50, 97), Pt(86, 26), Pt(74, 62))
                body.toon(Color(0xFF8F3A), 4.0)
                // Two short ridge lines on the body.
                chain(mutableListOf(Pair(38.0, 44.0), Pair(52.0, 44.0))).line(3.0)
                chain(mutableListOf(Pair(62.0, 58.0), Pair(50.0, 58.0))).line(3.0)
            }
            "cup" -> {
                // The handle box is issued before the cup body, whose right edge (80 down to 72)
                // runs over the handle's left side.
                box(72.0, 40.0, 20.0, 28.0, 12.0, Color(0xFFFFFF, 0.2), 5.0)
                poly(mutableListOf(Pair(16.0, 26.0), Pair(80.0, 26.0), Pair(72.0, 92.0), Pair(24.0, 92.0)))
                    .toon(C.blue, 4.0)
                ell(48.0, 26.0, 32.0, 9.0).toon(Color(0x9A5B34), 4.0)
                face(48.0, 58.0, 10.0)
            }
            "coin" -> {
                // Two concentric circles with a "1" of size 40 at the center.
                ell(50.0, 50.0, 42.0, 42.0).toon(C.yellow, 4.0)
                ell(50.0, 50.0, 31.0, 31.0).toon(Color(0xFFE08A), 2.5)
                drawText("1", Pt(50, 50), 40.0)
            }
            "shell" -> {
                // The fan shape goes from the bottom tip (50, 90) to (10, 50), curves over to (90,
                // 50), then closes back to the tip.
                val body = Curve()
                body.move(Pt(50, 90))
                body.addLine(Pt(10, 50))
                body.addCurve(Pt(90, 50), Pt(12, -4), Pt(88, -4))
                body.close()
                body.toon(Color(0xFFB59A), 4.0)
                // Three ribs fan out from near the tip to x 26, 50 and 74 at y 24.
                for (xx in mutableListOf(26.0, 50.0, 74.0))
                    chain(mutableListOf(Pair(50.0, 88.0), Pair(xx, 24.0))).line(
                        3.5, Color(0xD9785A))
            }
            "jelly" -> {
                for ((i, xx) in mutableListOf(30.0, 44.0, 58.0, 72.0).enumerated()) {
                    // Tentacles alternate their sway direction.
                    val side = i % 2
                    // Each tentacle is the same curve stroked twice: 9 wide in the default line
                    // color, then 4.5 wide in lavender. For i = 0 at xx 30 the points are (30,
                    // 54), (34, 94) and (18, 74); for i = 1 at xx 44 they are (44, 54), (40, 94)
                    // and (56, 74).
                    curve(Pair(xx, 54.0), Pair((if (side == 0) 4.0 else -4.0) + xx, 94.0),
                        Pair((if (side == 0) -12.0 else 12.0) + xx, 74.0))
                        .line(9.0)
                    curve(Pair(xx, 54.0), Pair((if (side == 0) 4.0 else -4.0) + xx, 94.0),
                        Pair(xx + (if (side == 0) -12.0 else 12.0), 74.0))
                        .line(4.5, Color(0xC9A6F5))
                }
                // The bell is drawn after the tentacles, so it is issued over their top ends at y
                // 54 to 56.
                val bell = Curve()
                bell.move(Pt(14, 56))
                bell.addCurve(Pt(86, 56), Pt(12, -4), Pt(88, -4))
                bell.close()
                bell.toon(Color(0xC9A6F5), 4.0)
                face(50.0, 36.0, 11.0)
            }
            else -> {
                // This branch is reached by "frog" and by any listed name without its own branch.
                // It draws two eye bumps at x 28 and 72, then the body, the eyes, the cheeks at x
                // 22 and 78, and a smile.
                for (s in mutableListOf(-1.0, 1.0)) ell(s * 22.0 + 50.0, 28.0, 15.0, 15.0)
                    .toon(Color(0x7CC85A), 4.0)
                ell(50.0, 60.0, 42.0, 32.0).toon(Color(0x7CC85A), 4.0)
                for (s in mutableListOf(-1.0, 1.0)) {
                    val ex = s * 22.0 + 50.0
                    ell(ex, 27.0, 8.0, 9.0).toon(Color.white, 2.5)
                    ell(ex, 28.0, 4.0, 5.0).toon(C.ink, 0.0)
                    ell(s * 28.0 + 50.0, 62.0, 6.0, 4.0).toon(C.pink, 0.0)
                }
                curve(Pair(30.0, 62.0), Pair(70.0, 62.0), Pair(50.0, 84.0)).line(4.0)
            }
        }
    }
}
