/*
 * Builds a ten-point star around (x, y), alternating radius 25 and 12, starting straight up.
 */
package im.tomo.littleforest

private fun burst(x: Double, y: Double): Curve {
    val pts = (0 until 10).map { i ->
        val a = i.d * Math.PI / 5.0 - Math.PI / 2.0
        val rr = if (i % 2 == 0) 25.0 else 12.0
        Pair(x + cos(a) * rr, y + sin(a) * rr)
    }
    return poly(pts)
}
