/*
 * Builds glyphs as lists of strokes, where each stroke is a list of points in the unit square. arc
 * samples elliptical arcs that digit and shape chain into strokes. number lays digit glyphs side
 * by side and centres the row on x = 0.5. sample turns any stroke into points spaced roughly gap
 * apart.
 */
package im.tomo.littleforest

import kotlin.math.PI

/** Stroke templates in the unit square — digits, numbers, simple shapes. */
object Strokes {
    /**
     * Returns 25 points (0..24) from a0 to a1 in degrees, ends included; the sign of a1 - a0 sets
     * the direction. For example, -90 to -450 traces a full ellipse starting at (cx, cy - ry).
     */
    private fun arc(cx: Double, cy: Double, rx: Double, ry: Double, a0: Double, a1: Double): List<Pt> =
        (0..24).map {
            val a = (a0 + (a1 - a0) * it.d / 24.0) * PI / 180.0
            Pt(cos(a) * rx + cx, sin(a) * ry + cy)
        }

    /**
     * Digits 4 and 5 have two strokes, the others one; 9 and any value outside 0..8 take the else
     * branch.
     */
    fun digit(d: Int): List<List<Pt>> = when (d) {
        0 -> mutableListOf(arc(0.5, 0.5, 0.4, 0.5, -90.0, -450.0))
        1 -> mutableListOf(mutableListOf(Pt(0.5, 0.0), Pt(0.5, 1.0)))
        2 -> mutableListOf(arc(0.5, 0.27, 0.4, 0.27, 190.0, 400.0) + mutableListOf(Pt(0.1, 1.0), Pt(0.95, 1.0)))
        3 -> mutableListOf(arc(0.45, 0.25, 0.38, 0.25, 200.0, 450.0) + arc(0.45, 0.75, 0.43, 0.25, 270.0, 510.0))
        4 -> mutableListOf(mutableListOf(Pt(0.6, 0.0), Pt(0.05, 0.68), Pt(0.95, 0.68)), mutableListOf(Pt(0.68, 0.35), Pt(0.68, 1.0)))
        5 -> mutableListOf(mutableListOf(Pt(0.2, 0.0)) + arc(0.45, 0.68, 0.42, 0.32, 225.0, 510.0), mutableListOf(Pt(0.2, 0.0), Pt(0.85, 0.0)))
        6 -> mutableListOf(arc(0.85, 0.7, 0.75, 0.67, 262.0, 180.0) + arc(0.48, 0.7, 0.38, 0.3, 180.0, -180.0))
        7 -> mutableListOf(mutableListOf(Pt(0.1, 0.0), Pt(0.9, 0.0), Pt(0.4, 1.0)))
        8 -> mutableListOf(arc(0.5, 0.26, 0.34, 0.26, -30.0, -270.0) + arc(0.5, 0.76, 0.40, 0.24, -90.0, 270.0) + arc(0.5, 0.26, 0.34, 0.26, 90.0, -30.0))
        else -> mutableListOf(arc(0.5, 0.3, 0.38, 0.3, -10.0, -360.0) + mutableListOf(Pt(0.82, 1.0)))
    }

    fun number(n: Int): List<List<Pt>> {
        // Characters without a digit value are dropped by mapNotNull.
        val digits = n.str().mapNotNull { it.toString().wholeNumberValue }
        // Each digit is 0.62 wide with 0.12 gaps. For two digits, total = 1.24 + 0.12 = 1.36, so
        // the first starts at x = -0.18 and glyphs may spill outside the unit square.
        val total = digits.count.d * 0.62 + (digits.count - 1).d * 0.12
        val out = mutableListOf<List<Pt>>()
        digits.forEachIndexed { i, d ->
            out += digit(d).map { it.map { p -> Pt(0.5 - total / 2.0 + i.d * 0.74 + p.x * 0.62, p.y) } }
        }
        return out
    }

    /**
     * k = 0 gives a circle, 4 a square, 10 a wide rectangle, and any other k a closed regular
     * k-gon.
     */
    fun shape(k: Int): List<List<Pt>> = when (k) {
        0 -> mutableListOf(arc(0.5, 0.5, 0.48, 0.48, -90.0, -450.0))
        4 -> mutableListOf(mutableListOf(Pt(0.08, 0.08), Pt(0.08, 0.92), Pt(0.92, 0.92), Pt(0.92, 0.08), Pt(0.08, 0.08)))
        10 -> mutableListOf(mutableListOf(Pt(0.0, 0.22), Pt(0.0, 0.78), Pt(1.0, 0.78), Pt(1.0, 0.22), Pt(0.0, 0.22)))
        else -> mutableListOf((0..k).map {
            // k + 1 points closing back on the first vertex, starting at angle -π/2 and spaced
            // 2π/k apart, on radius 0.5 around (0.5, 0.52).
            val a = -it.d * 2.0 * PI / k.d - PI / 2.0
            Pt(cos(a) * 0.5 + 0.5, sin(a) * 0.5 + 0.52)
        })
    }

    /**
     * s must be non-empty, because s[0] is read. Each segment is split into at least one step of
     * about gap length, ends included; for example, a 0.2-long segment with a 0.04 gap gives
     * points at t = 0.2, 0.4 … 1.0. Segments shorter than 0.0001 add nothing.
     */
    fun sample(s: List<Pt>, gap: Double = 0.04): List<Pt> {
        val out = mutableListOf(s[0])
        for ((a, b) in s.zip(s.drop(1))) {
            val d = hypot(b.x - a.x, b.y - a.y)
            val steps = max(1, (d / gap).rounded().toInt())
            if (d < 0.0001) continue
            for (i in 1..steps) {
                val t = i.d / steps.d
                out.append(Pt(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t))
            }
        }
        return out
    }
}
