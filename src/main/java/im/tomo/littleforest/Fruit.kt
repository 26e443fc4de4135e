/*
 * Draws fruit icons and a balance scale that holds them. draw first tries an image named from the
 * type number inside an s-sized square centred on c, and stops if that succeeds. Otherwise it
 * draws vector shapes: one shape each for types 0, 1 and 2, and one shape for any other value.
 * scale draws the stand, the tilted beam and two plates, then stacks fruits on each plate in rows
 * of up to four by calling draw.
 */
package im.tomo.littleforest

/** 水果图形: 有素材图 fruit_t 就用图, 否则按 t 用曲线画. */
object Fruit {
    fun draw(t: Int, c: Pt, s: Double) {
        // When Kit.draw reports true, the vector fallback is skipped entirely.
        if (Kit.draw("fruit_$t", Rect(c.x - s / 2.0, c.y - s / 2.0, s, s))) return
        when (t) {
            0 -> {
                // gh sets both the leaf height and the vertical offset of the small highlight
                // ellipse.
                val gh = s * 0.08
                ell(c.x + s * 0.14, c.y - s * 0.4, s * 0.16, gh).toon(Color(0x4FAE4A), 1.5)
                ell(c.x, c.y + s * 0.04, s * 0.38, s * 0.36).toon(C.red, 2.4)
                ell(c.x - s * 0.15, c.y - gh, gh, s * 0.1).toon(Color(0xFFC3B8), 0.0)
            }
            1 -> {
                val body = Curve()
                body.move(Pt(c.x, c.y - 0.42 * s))
                // The two cubic segments mirror each other across c.x: the first runs from top to
                // bottom on the left, and the second returns to the top on the right.
                body.addCurve(Pt(c.x, c.y + 0.42 * s), Pt(c.x - 0.3 * s, c.y - 0.4 * s), Pt(c.x - 0.72 * s, c.y + 0.42 * s))
                body.addCurve(Pt(c.x, c.y - 0.42 * s), Pt(c.x + 0.72 * s, c.y + 0.42 * s), Pt(c.x + 0.3 * s, c.y - 0.4 * s))
                body.close()
                body.toon(Color(0xE4DB4A), 2.4)
                val stem = Curve()
                stem.move(Pt(c.x, c.y - 0.38 * s))
                stem.addLine(Pt(c.x + 0.08 * s, c.y - 0.52 * s))
                stem.line(3.0)
            }
            2 -> {
                // The ellipse is kept in r so that its outline can be stroked after the stripes,
                // putting the outline on top of them.
                val r = ell(c.x, c.y, s * 0.48, s * 0.44)
                r.toon(Color(0x5CB85C), 0.0)
                for (off in mutableListOf(-0.24, 0.0, 0.24)) {
                    val stripe = Curve()
                    stripe.move(Pt(c.x + off * s, c.y - 0.34 * s))
                    // The control point at twice the offset bows the outer stripes outward and
                    // leaves the middle stripe straight.
                    stripe.addQuadCurve(Pt(c.x + off * s, c.y + 0.34 * s), Pt(c.x + 2 * off * s, c.y))
                    stripe.line(0.07 * s, Color(0x2F7F3D))
                }
                r.line(2.4)
            }
            else -> {
                val body = Curve()
                body.move(Pt(c.x, c.y + 0.42 * s))
                // Same mirrored two-segment construction as type 1, here running from the bottom
                // point up and back down.
                body.addCurve(Pt(c.x, c.y - 0.28 * s), Pt(c.x - 0.5 * s, c.y + 0.1 * s), Pt(c.x - 0.45 * s, c.y - 0.4 * s))
                body.addCurve(Pt(c.x, c.y + 0.42 * s), Pt(c.x + 0.45 * s, c.y - 0.4 * s), Pt(c.x + 0.5 * s, c.y + 0.1 * s))
                body.close()
                body.toon(Color(0xFF4F78), 2.4)
                for ((dx, dy) in mutableListOf(-0.14 to -0.06, 0.14 to -0.06, 0.0 to 0.12))
                    ell(c.x + dx * s, c.y + dy * s, s * 0.035, s * 0.05).toon(C.yellow, 0.0)
                poly(mutableListOf(c.x - 0.26 * s to c.y - 0.28 * s, c.x to c.y - 0.46 * s, c.x + 0.26 * s to c.y - 0.28 * s, c.x to c.y - 0.18 * s))
                    .toon(Color(0x4FAE4A), 1.8)
            }
        }
    }

    /** 天平: tilt 为正时左盘高、右盘低; ask 且右盘为空时在右盘上方画问号. */
    fun scale(r: Rect, left: List<Int>, right: List<Int>, tilt: Double = 0.0, ask: Boolean = false) {
        // Each plate is 37% of the width, capped at 250.
        val plate = min(r.width * 0.37, 250.0)
        val cx = r.midX
        val beamY = r.maxY - 58
        // lift is both the fruit size and the slot spacing; with plate 250 and height 300 it is
        // min(50, 72.5, 72) = 50.
        val lift = min(50.0, plate * 0.29, (r.height - 84) / 3)
        poly(mutableListOf(cx to beamY, cx + 34 to r.maxY - 6, cx - 34 to r.maxY - 6)).toon(C.wood, 4.0)
        // tilt 1 moves the left plate up 24 and the right plate down 24, since y grows downward.
        val sag = 24.0 * tilt
        val ly = beamY - sag; val ry = beamY + sag
        val lc = Pt(cx - 0.7 * plate, ly); val rc = Pt(cx + 0.7 * plate, ry)
        // 横梁: 同一条线先画粗描边, 再叠蓝色细线
        val beam = Curve()
        beam.move(lc)
        beam.addLine(rc)
        beam.line(13.0)
        beam.line(7.0, C.blue)
        ell(cx, beamY, 9.0, 9.0).toon(C.yellow, 3.0)
        // The Triple's Boolean is named right and hides the right list inside the loop, so the ask
        // check below tests which side is being drawn.
        for ((pc, items, right) in mutableListOf(Triple(lc, left, false), Triple(rc, right, true))) {
            Curve(roundedRect = Rect(pc.x - 0.58 * plate, pc.y - 16.0, plate * 1.16, 14.0), cornerRadius = 7.0).toon(C.yellow, 3.0)
            // 每层最多 4 个, 每层按本层个数居中
            for ((k, f) in items.withIndex()) { val tier = k / 4; val inRow = min(4, items.count - tier * 4)
                draw(f, Pt(pc.x + ((k % 4).d - (inRow - 1).d / 2.0) * lift,
                    pc.y - 18 - (tier.d + 0.46) * lift), lift) }
            if (ask && right && items.isEmpty) drawText("?", Pt(pc.x, pc.y - 46), 50.0, C.red)
        }
    }
}
