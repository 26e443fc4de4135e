/*
 * Draws a cartoon tree for a growth stage, plus its decorations, into the current graphics
 * context. draw works in a 200×200 design space scaled to the given rect. It picks a seed, a
 * sprout or a grown tree by stage. Grown stages read trunkH and crownR, and crown() turns them
 * into the canopy center that place() uses to position each decoration. icon() reuses the same
 * decoration drawers at a size taken from a rect, and every shape ends with toon given a color and
 * a width.
 */
package im.tomo.littleforest

import kotlin.math.PI

object TreeArt {
    private val leafC = Color(0x57B15A)
    private val light = Color(0x74C66B)
    private val bark = Color(0x9A6A3F)
    /** 各阶段的树干高度与树冠半径 */
    private val trunkH = mutableListOf(0.0, 0.0, 0.0, 36.0, 48.0, 56.0, 62.0, 68.0, 74.0, 80.0)
    /**
     * Both tables are indexed by the clamped stage; entries 0–2 are never read because stages
     * below 3 take the seed and sprout branches.
     */
    private val crownR = mutableListOf(0.0, 0.0, 0.0, 24.0, 32.0, 40.0, 46.0, 50.0, 56.0, 62.0)
    /** 画一棵树，中心 (100,176) 是树阁基准 */
    fun draw(stage: Int, decor: List<Int>, r: Rect) {
        // Returns before saveGState when there is no context, so save and restore stay paired.
        val ctx = UIGraphicsGetCurrentContext() ?: return
        val side = min(r.width, r.height)
        // Maps 200 design units onto the shorter side, e.g. a 300×400 rect gives s = 1.5.
        val s = side / 200.0
        ctx.saveGState()
        // Puts design point (100,100) on the rect's center; with s = 1.5 and midX = 150 the x
        // offset is 150 − 150 = 0.
        ctx.translateBy(r.midX - 100 * s, r.midY - 100 * s)
        ctx.scaleBy(s, s)
        // 地面
        ell(100.0, 206.0, 110.0, 34.0).toon(Color(0x8ED066), 3.0)
        // Negative stages also fall here and draw the seed.
        if (stage < 1) {
            // 种子埋土
            ell(100.0, 176.0, 26.0, 9.0).toon(Color(0xB4793F), 3.0)
            ell(100.0, 167.0, 7.0, 5.0).toon(Color(0xE0A060), 2.5)
        } else if (stage <= 2) {
            ell(100.0, 176.0, 26.0, 9.0).toon(Color(0xB4793F), 3.0)
            // Stage 2 stems reach 20 units higher than stage 1 (136 vs 156).
            val topY = if (stage == 1) 156.0 else 136.0
            Curve().apply {
                move(Pt(100.0, 174.0)); addLine(Pt(100.0, topY))
                // Stroked twice, the 8-wide pass under the 4.5-wide leafC pass, so the wider one
                // shows as a border.
                line(8.0); line(4.5, leafC)
            }
            leaf(Pt(100.0, topY + 2), -2.6, 18.0)
            leaf(Pt(100.0, topY + 2), -0.55, 18.0)
            if (stage == 2) {
                leaf(Pt(100.0, 158.0), -2.9, 22.0)
                leaf(Pt(100.0, 154.0), -0.25, 22.0)
            }
        } else {
            // Stages above Grow.top reuse the top-stage drawing.
            val i = min(stage, Grow.top)
            val trunk = trunkH[i]; val rad = crownR[i]
            val crown = crown(i)
            // Half-width of the trunk at the ground, e.g. i = 5 gives 14, narrowing to tt = 7.7 at
            // the top.
            val trunkW = 6.0 + i.d * 1.6
            // Glow is drawn first so the trunk and crown cover it.
            if (i >= Grow.top) {
                ell(crown.x, crown.y, rad * 1.4, rad * 1.32).toon(Color(0xFFE27A, 0.35), 0.0)
            }
            // 树干
            val baseY = 176.0 - trunk - 6
            val tt = trunkW * 0.55
            // Trunk runs from y = 177 up to 176 − trunk − 6, e.g. i = 3 gives 134.
            poly(mutableListOf(Pair(100.0 - trunkW, 177.0), Pair(100.0 - tt, baseY), Pair(100.0 + tt, baseY), Pair(100.0 + trunkW, 177.0))).toon(bark, 3.0)
            // 阶段 5 起长出树枝
            if (i >= 5) for (side in mutableListOf(-1.0, 1.0)) {
                Curve().apply {
                    move(Pt(100.0, 176.0 - trunk * 0.55))
                    addLine(Pt(100.0 + side * rad * 0.62, crown.y + rad * 0.45))
                    line(9.0); line(5.0, bark)
                }
            }
            // 树冠由 6 个椭圆组成
            val blobs = mutableListOf(Triple(0.0, -0.45, 0.62), Triple(-0.55, -0.1, 0.55), Triple(0.55, -0.1, 0.55),
                Triple(-0.3, 0.3, 0.55), Triple(0.3, 0.3, 0.55), Triple(0.0, 0.0, 0.6))
            // The six ellipses share one path that is stroked at width 6 and then filled with no
            // outline, so the fill covers the inner arcs and only the outer edge stays visible.
            Curve().apply {
                for ((dx, dy, s2) in blobs) append(ell(crown.x + dx * rad, crown.y + dy * rad, rad * s2, rad * s2))
                line(6.0)
            }.toon(leafC, 0.0)
            // Highlights are flattened to 80% height.
            for ((dx, dy, s2) in mutableListOf(Triple(-0.3, -0.55, 0.22), Triple(0.35, -0.3, 0.16), Triple(-0.6, 0.0, 0.14))) {
                ell(crown.x + dx * rad, crown.y + dy * rad, rad * s2, rad * s2 * 0.8).toon(light, 0.0)
            }
            // 花 / 红果
            if (i >= 6) for ((dx, dy) in mutableListOf(
                Pair(-0.5, -0.3), Pair(0.2, -0.72), Pair(0.62, 0.08), Pair(-0.18, 0.4), Pair(0.45, -0.48), Pair(-0.72, 0.2)
            )) flower(Pt(crown.x + dx * rad, crown.y + dy * rad), rad * 0.13, C.pink)
            // Fruit starts one stage after flowers, so higher stages show both.
            if (i >= 7) for ((dx, dy) in mutableListOf(
                Pair(-0.35, -0.05), Pair(0.33, -0.22), Pair(0.1, 0.45), Pair(-0.6, -0.5), Pair(0.72, 0.38)
            )) ell(crown.x + dx * rad, crown.y + dy * rad, rad * 0.095, rad * 0.095).toon(C.red, 2.0)
            // 最高阶段的星星
            if (i >= Grow.top) for ((dx, dy, sz) in mutableListOf(
                Triple(-1.25, -0.6, 7.0), Triple(1.2, -0.8, 6.0), Triple(1.35, 0.3, 5.0),
                Triple(-1.3, 0.45, 5.0), Triple(0.0, -1.3, 7.0)
            )) starPath(crown.x + dx * rad, crown.y + dy * rad, sz).toon(C.yellow, 2.0)
            // 装饰物
            for (d in decor.sortedBy { it }) place(d, i)
        }
        // 蘑菇：在树阁左下和右下
        if (decor.contains(0)) {
            // Kind 0 is handled only here, since place() has no case for it. Mushrooms appear at
            // every stage, while the other decorations need stage 3 or higher.
            mushroom(Pt(60.0, 180.0), 20.0)
            mushroom(Pt(146.0, 182.0), 15.0)
        }
        ctx.restoreGState()
    }
    /**
     * Crown center sits 0.4·radius above the trunk height, e.g. stage 3: 176 − 36 − 9.6 = 130.4.
     */
    private fun crown(st: Int) = Pt(100.0, 176.0 - trunkH[st] - crownR[st] * 0.4)
    private fun place(kind: Int, stage: Int) {
        val c = crown(stage); val r = crownR[stage]
        // Kinds without a case draw nothing.
        when (kind) {
            1 -> flags(Pt(c.x, c.y + r * 0.5), r * 1.6)
            2 -> nest(Pt(c.x + r * 0.5, c.y - r * 0.22), r * 0.42)
            3 -> {
                val topY = c.y + r * 0.6
                // Sizes the swing so its rope bottom lands near y = 164; stage 3: topY = 130.4 +
                // 14.4 = 144.8, len = 19.2 / 0.9 ≈ 21.3.
                val len = (164.0 - topY) / 0.9
                swing(Pt(c.x - r * 0.55, topY + len * 0.5), len)
            }
            4 -> lantern(Pt(c.x + r * 0.8, c.y + r * 0.78), r * 0.36)
            5 -> for ((dx, dy) in mutableListOf(
                Pair(-0.78, -0.2), Pair(-0.35, -0.78), Pair(0.3, -0.82), Pair(0.82, -0.25), Pair(0.58, 0.5), Pair(-0.58, 0.55)
            )) starPath(c.x + dx * r, c.y + dy * r, r * 0.085).toon(Color(0xFFF07A), 1.5)
            6 -> chime(Pt(c.x + r * 0.22, c.y + r * 0.78), r * 0.36)
            7 -> house(Pt(c.x, c.y + r * 0.22), r * 0.56)
        }
    }
    /** 装饰图标自绘，中心点和大小取自 rect */
    fun icon(kind: Int, r: Rect) {
        // Icons fill 80% of the shorter side.
        val s = min(r.width, r.height) * 0.8
        val cx = r.mid
        when (kind) {
            0 -> mushroom(Pt(cx.x, cx.y + s * 0.3), s * 0.8)
            1 -> flags(Pt(cx.x, cx.y - s * 0.12), s)
            2 -> nest(Pt(cx.x, cx.y + s * 0.1), s * 0.8)
            3 -> swing(cx, s * 0.9)
            4 -> lantern(Pt(cx.x, cx.y + s * 0.12), s * 0.7)
            // The string of lights is a quadratic from left to right whose control point sits
            // 0.45·s below both ends.
            5 -> Curve().apply {
                move(Pt(cx.x - s * 0.5, cx.y - s * 0.1))
                addQuadCurve(Pt(cx.x + s * 0.5, cx.y - s * 0.1), Pt(cx.x, cx.y + s * 0.35))
                line(2.0)
                repeat(5) {
                    val t = (it + 1).d / 6.0
                    // Evaluates that curve at t = 1/6…5/6. With equal end heights the sag is
                    // 2t(1−t)·0.45·s, e.g. 0.225·s at t = 1/2, and x is linear because the control
                    // point is centered.
                    starPath(cx.x - s * 0.5 + s * t, cx.y - s * 0.1 + 2 * t * (1 - t) * s * 0.45, s * 0.1)
                        .toon(Color(0xFFF07A), 1.8)
                }
            }
            6 -> chime(Pt(cx.x, cx.y + s * 0.05), s * 0.8)
            7 -> house(Pt(cx.x, cx.y + s * 0.05), s * 0.8)
        }
    }
    private fun flower(c: Pt, s: Double, k: Color) {
        repeat(5) {
            // Steps of 0.4π (72°) spread five petals evenly at radius 0.5·s.
            val a = it.d * PI * 0.4
            ell(c.x + cos(a) * s * 0.5, c.y + sin(a) * s * 0.5, s * 0.36, s * 0.36).toon(k, 0.0)
        }
        ell(c.x, c.y, s * 0.34, s * 0.34).toon(C.yellow, 0.0)
    }
    private fun leaf(p: Pt, a: Double, l: Double) {
        Curve().apply {
            move(Pt.zero)
            addQuadCurve(Pt(l, 0.0), Pt(l / 2, -l * 0.45))
            addQuadCurve(Pt.zero, Pt(l / 2, l * 0.45))
            close()
            // The leaf is built at the origin along +x and rotated before moving, so it pivots
            // about its base at p.
            apply(Xf.rotate(a)); apply(Xf.move(p.x, p.y))
        }.toon(leafC, 2.5)
    }
    fun mushroom(c: Pt, s: Double) {
        Curve(roundedRect = Rect(c.x - s * 0.15, c.y - s * 0.34, s * 0.3, s * 0.36), cornerRadius = s * 0.1).toon(C.cream, 2.0)
        Curve().apply {
            move(Pt(c.x - s * 0.5, c.y - s * 0.3))
            // With the control point 1.05·s up, the cap peaks halfway there, at c.y − 0.675·s.
            addQuadCurve(Pt(c.x + s * 0.5, c.y - s * 0.3), Pt(c.x, c.y - s * 1.05))
            close()
        }.toon(C.red, 2.0)
        for ((dx, dy) in mutableListOf(Pair(-0.2, -0.45), Pair(0.16, -0.55), Pair(0.32, -0.38))) {
            ell(c.x + dx * s, c.y + dy * s, s * 0.06, s * 0.06).toon(Color.white, 0.0)
        }
    }
    fun flags(c: Pt, s: Double) {
        // The control point p1 lies below both ends, so the string sags 0.11·s at the middle.
        val p0 = Pt(c.x - s / 2, c.y); val p1 = Pt(c.x, c.y + s * 0.22); val p2L = Pt(c.x + s / 2, c.y)
        Curve().apply { move(p0); addQuadCurve(p2L, p1); line(2.0) }
        val colors = mutableListOf(C.red, C.yellow, C.blue, C.green, C.pink)
        for (i in 0 until 5) {
            val t = (i + 1).d / 6.0
            val v = 1 - t
            // Pennants sit on the same quadratic at t = 1/6…5/6, one per color in the five-entry
            // list.
            val px = v * v * p0.x + 2 * v * t * p1.x + t * t * p2L.x
            val py = v * v * p0.y + 2 * v * t * p1.y + t * t * p2L.y
            val w = s * 0.06
            poly(mutableListOf(Pair(px - w, py), Pair(px + w, py), Pair(px, py + s * 0.16))).toon(colors[i], 1.6)
        }
    }
    fun nest(c: Pt, s: Double) {
        // Bird body, eye and beak come before the nest ellipse, which then covers the bird's lower
        // half.
        ell(c.x + s * 0.08, c.y - s * 0.2, s * 0.2, s * 0.2).toon(C.blue, 2.0)
        ell(c.x + s * 0.13, c.y - s * 0.25, s * 0.035, s * 0.035).toon(C.ink, 0.0)
        poly(mutableListOf(Pair(c.x + s * 0.26, c.y - s * 0.24), Pair(c.x + s * 0.4, c.y - s * 0.2), Pair(c.x + s * 0.26, c.y - s * 0.15))).toon(C.yellow, 1.5)
        ell(c.x, c.y, s * 0.5, s * 0.22).toon(Color(0xA8743F), 2.4)
        // Three twig strokes spaced 0.24·s apart.
        for (d in 0 until 3) Curve().apply {
            move(Pt(c.x - s * 0.36 + d * s * 0.24, c.y - s * 0.08))
            addLine(Pt(c.x - s * 0.22 + d * s * 0.24, c.y + s * 0.1))
            line(1.6, Color(0x7A5030))
        }
    }
    fun swing(c: Pt, s: Double) {
        for (dx in mutableListOf(-0.3, 0.3)) Curve().apply {
            move(Pt(c.x + dx * s, c.y - s * 0.5)); addLine(Pt(c.x + dx * s, c.y + s * 0.38)); line(2.4)
        }
        Curve(roundedRect = Rect(c.x - s * 0.42, c.y + s * 0.36, s * 0.84, s * 0.11), cornerRadius = 3.0).toon(C.wood, 2.2)
    }
    fun lantern(c: Pt, s: Double) {
        Curve().apply { move(Pt(c.x, c.y - s * 0.75)); addLine(Pt(c.x, c.y - s * 0.4)); line(2.0) }
        ell(c.x, c.y, s * 0.34, s * 0.38).toon(C.red, 2.2)
        ell(c.x - s * 0.1, c.y - s * 0.08, s * 0.07, s * 0.14).toon(Color(0xFFFFFF, 0.45), 0.0)
        // Two bands, one at the top and one at the bottom of the lantern.
        for (dy in mutableListOf(-0.4, 0.36)) Curve(roundedRect = Rect(c.x - s * 0.16, c.y + dy * s - s * 0.04, s * 0.32, s * 0.09), cornerRadius = 2.0)
            .toon(C.yellow, 1.6)
        Curve().apply { move(Pt(c.x, c.y + s * 0.45)); addLine(Pt(c.x, c.y + s * 0.65)); line(2.2, C.yellow) }
    }
    fun chime(c: Pt, s: Double) {
        Curve().apply { move(Pt(c.x, c.y - s * 0.55)); addLine(Pt(c.x, c.y - s * 0.32)); line(2.0) }
        Curve(roundedRect = Rect(c.x - s * 0.34, c.y - s * 0.34, s * 0.68, s * 0.08), cornerRadius = 2.0).toon(C.wood, 1.8)
        // lens and kol are indexed by d in 0..2, so each needs three entries.
        val lens = mutableListOf(0.5, 0.65, 0.42); val kol = mutableListOf(Color(0x9FE3FF), Color.white, Color(0xC9B6F5))
        // Tubes are centered at −0.24·s, 0 and +0.24·s from c.x.
        for (d in 0 until 3) Curve(
            roundedRect = Rect(c.x + (d - 1).d * s * 0.24 - s * 0.05, c.y - s * 0.24, s * 0.1, s * lens[d]), cornerRadius = s * 0.04
        ).toon(kol[d], 1.6)
    }
    fun house(c: Pt, s: Double) {
        // Layers go base, wall, roof, door, window, each drawn over the previous one.
        Curve(roundedRect = Rect(c.x - s * 0.55, c.y + s * 0.28, s * 1.1, s * 0.1), cornerRadius = 2.0).toon(Color(0x8A5A30), 2.0)
        Curve(Rect(c.x - s * 0.38, c.y - s * 0.16, s * 0.76, s * 0.45)).toon(C.wood, 2.2)
        poly(mutableListOf(Pair(c.x - s * 0.5, c.y - s * 0.14), Pair(c.x, c.y - s * 0.55), Pair(c.x + s * 0.5, c.y - s * 0.14)))
            .toon(C.red, 2.2)
        Curve(roundedRect = Rect(c.x - s * 0.1, c.y + s * 0.02, s * 0.2, s * 0.27), cornerRadius = s * 0.08).toon(Color(0x7A4A28), 1.8)
        ell(c.x + s * 0.24, c.y - s * 0.02, s * 0.07, s * 0.07).toon(Color(0xFFF3B0), 1.6)
    }
}
