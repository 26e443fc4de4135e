/*
 * Draws a five-pointed star outline and a pine figure, each placed by a centre point and a size.
 */
package im.tomo.littleforest

import kotlin.math.PI

// 五角星轮廓：外顶点与内顶点交替，共 10 个点
fun starPath(x: Double, y: Double, d: Double): Curve {
    val pts = ArrayList<Pair<Double, Double>>()
    for (i in 0 until 10) {
        val a = i.d * PI / 5 - PI / 2
        // Even points sit on radius d and odd ones on 0.46 d, starting at angle −π/2.
        val rad = if (i % 2 == 0) d else d * 0.46
        pts.add(Pair(cos(a) * rad + x, sin(a) * rad + y))
    }
    return poly(pts)
}

fun pine(c: Pt, s: Double) {
    ell(c.x, c.y, s * 0.36, s * 0.46).toon(Color(0xA9703F), 2.6)
    for (layer in -1..1) {
        val y = c.y + layer.d * s * 0.22
        val curve = Curve()
        val w = s * 0.28
        curve.move(Pt(c.x - w, y))
        curve.addQuadCurve(Pt(c.x + w, y), Pt(c.x, y + s * 0.20))
        curve.line(2.4)
    }
}
